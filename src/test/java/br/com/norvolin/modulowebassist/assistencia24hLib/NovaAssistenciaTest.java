/*
 * Tests the new-request tab and the screen around it. It checks the title, the user name, the tab
 * labels and the back button. It checks that the checklist is stored in SharedPreferences with its
 * server date and reused while that date stays the same. A plate pick fills the owner fields or is
 * refused when the plate is inactive, and an event pick loads its services only once a plate is
 * chosen. The assistance phone starts a dial intent, and the "don't keep activities" warning stops
 * the form from loading.
 */
package br.com.norvolin.modulowebassist.assistencia24hLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.norvolin.modulowebassist.BaseModulo;
import br.com.norvolin.modulowebassist.R;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NovaAssistenciaTest extends BaseModulo {

    /**
     * Relies on the form being the first fragment the activity's fragment manager holds.
     */
    static fragmentNovaAssistencia_lib formulario(Assistencia24hActivity_lib tela) {
        return (fragmentNovaAssistencia_lib) tela.getSupportFragmentManager().getFragments().get(0);
    }

    /**
     * Reads the text of any TextView by its id.
     */
    static String texto(Assistencia24hActivity_lib tela, int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    @Test
    public void moduloAbreComTituloNomeEAbasEVoltarFecha() throws Exception {
        Assistencia24hActivity_lib tela = abrirModulo();
        TabLayout abas = tela.findViewById(R.id.tabs_lib);
        assertEquals("Assistência 24 Horas", texto(tela, R.id.txtTituloActivity));
        assertEquals("Maria", texto(tela, R.id.txtNomeUsuarioBoasVindas));
        assertEquals("Novo", abas.getTabAt(0).getText());
        assertEquals("Acompanhamento", abas.getTabAt(1).getText());
        // The back button is expected to finish the activity.
        tela.findViewById(R.id.botaoVoltar).performClick();
        assertTrue(tela.isFinishing());

        // Built directly, without going through abrirModulo, the activity is expected to refuse to
        // load with the "Falha ao configurar modulo" toast.
        Robolectric.buildActivity(Assistencia24hActivity_lib.class).setup();
        assertEquals("Falha ao configurar modulo", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void formularioCarregaEGuardaOChecklistSoQuandoADataMuda() throws Exception {
        Assistencia24hActivity_lib tela = abrirModulo();
        SharedPreferences preferencias = PreferenceManager.getDefaultSharedPreferences(tela);
        // Ready when the checklist date is stored and the event spinner holds more than its
        // "Selecione..." placeholder.
        esperar(() -> preferencias.contains("DataUltimoCheckList") && itens(tela.findViewById(R.id.spinnerEvento_lib)).size() > 1);
        assertEquals(Arrays.asList("Selecione...", "Pane mecânica", "Pane seca", "Pneu furado"), itens(tela.findViewById(R.id.spinnerEvento_lib)));
        assertEquals(Arrays.asList("Selecione uma placa...", "ABC1D23", "XYZ9K87"), itens(tela.findViewById(R.id.spinnerPlacas_lib)));
        assertEquals(TELEFONE_ASSISTENCIA, texto(tela, R.id.txtTelefoneAssistencia_lib));
        // The stored date is the server's dataUltimaVersao, the same value
        // WebAssistRepositorioTest reads from DataCheckListEvento.
        assertEquals("2026-12-01T08:00:00", preferencias.getString("DataUltimoCheckList", ""));
        // Three questions, matching the server's perguntas array.
        assertEquals(3, formulario(tela)._listaCheckList.size());

        // Same date on the server: the stored checklist is read, not downloaded again.
        preferencias.edit().putString("WebAssist_Checklist", "[{\"id\":9,\"descricao\":\"Guardada\"}]").commit();
        // Closes the current activity before a new one is opened, so the new form reads the
        // checklist afresh. A lone "Guardada" entry in place of the three downloaded questions
        // shows the list came from WebAssist_Checklist.
        modulo.pause().stop().destroy();
        Assistencia24hActivity_lib outra = abrirModulo();
        esperar(() -> formulario(outra)._listaCheckList != null);
        assertEquals("Guardada", formulario(outra)._listaCheckList.get(0).getDescricao());

        // Same date with no checklist stored: read as an empty one.
        preferencias.edit().remove("WebAssist_Checklist").commit();
        modulo.pause().stop().destroy();
        Assistencia24hActivity_lib terceira = abrirModulo();
        esperar(() -> formulario(terceira)._listaCheckList != null);
        assertEquals(0, formulario(terceira)._listaCheckList.size());
    }

    @Test
    public void placaAtivaPreencheDadosEInativaERecusada() throws Exception {
        Assistencia24hActivity_lib tela = abrirModulo();
        fragmentNovaAssistencia_lib form = formulario(tela);
        Spinner placas = tela.findViewById(R.id.spinnerPlacas_lib);
        esperar(() -> itens(tela.findViewById(R.id.spinnerEvento_lib)).size() > 1);

        // ABC1D23 at position 1 is active. The owner's document, phones, maker and model are
        // filled in at once, with the two landline numbers joined by one space.
        selecionar(placas, 1);
        assertEquals("52998224725", texto(tela, R.id.campoCpfProprietario_lib));
        assertEquals("1133334444 1155556666", texto(tela, R.id.campoTelefoneProprietario_lib));
        assertEquals("11987654321", texto(tela, R.id.campoCelular));
        assertEquals("Volkswagen", texto(tela, R.id.campoVeiculoProprietario_lib));
        assertEquals("Gol 1.0", texto(tela, R.id.campoModeloProprietario_lib));
        // The vehicle type arrives later than the other fields, so the test waits for it.
        esperar(() -> "1".equals(form._tipoVeiculoSelecionado));

        // XYZ9K87 is inactive. Besides the toast, the spinner returns to the placeholder, the
        // fields go back to "---" and the chosen plate is cleared.
        selecionar(placas, 2);
        assertEquals("Veículo selecionado deve estar ATIVO!!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, placas.getSelectedItemPosition());
        assertEquals("---", texto(tela, R.id.campoCpfProprietario_lib));
        assertNull(form._placa);
    }

    @Test
    public void eventoCarregaSeusServicosESemPlacaERecusado() throws Exception {
        Assistencia24hActivity_lib tela = abrirModulo();
        Spinner eventos = tela.findViewById(R.id.spinnerEvento_lib);
        Spinner servicos = tela.findViewById(R.id.spinnerServico_lib);
        esperar(() -> itens(eventos).size() > 1);

        // Position 3 is "Pneu furado"; with no plate chosen yet, the pick is undone.
        selecionar(eventos, 3);
        assertEquals("Favor selecionar a placa do veículo!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, eventos.getSelectedItemPosition());

        selecionar(tela.findViewById(R.id.spinnerPlacas_lib), 1);
        selecionar(eventos, 3);
        // The event's services load asynchronously; picking "Troca de pneu" stores its code "13".
        esperar(() -> itens(servicos).size() > 1);
        assertEquals(Arrays.asList("Selecione...", "Troca de pneu", "Reboque"), itens(servicos));
        selecionar(servicos, 1);
        assertEquals("13", formulario(tela)._codServicoSelecionado);
    }

    @Test
    public void telefoneDaAssistenciaAbreODiscador() throws Exception {
        Assistencia24hActivity_lib tela = abrirModulo();
        tela.findViewById(R.id.botaoTelefoneAssistencia_lib).performClick();
        // ACTION_DIAL only fills in the dialer, which needs no call permission; the number travels
        // in the tel: URI.
        Intent discar = shadowOf(tela).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, discar.getAction());
        assertEquals("tel:" + TELEFONE_ASSISTENCIA, discar.getDataString());
    }

    @Test
    public void naoManterAtividadesPedeParaDesligarENadaCarrega() throws Exception {
        // Turns on the developer setting that finishes activities as soon as they leave the
        // screen, before the module opens.
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.ALWAYS_FINISH_ACTIVITIES, 1);
        Assistencia24hActivity_lib tela = abrirModulo();
        // ProgressDialog is a subclass of AlertDialog, so it is filtered out to reach the warning
        // itself.
        AlertDialog alerta = (AlertDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof AlertDialog && !(d instanceof ProgressDialog)).findFirst().get();
        assertTrue(shadowOf(alerta).getMessage().toString().contains("Não manter atividades"));
        // The positive button starts the developer settings screen for a result.
        alerta.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, shadowOf(tela).getNextStartedActivityForResult().intent.getAction());
        // The follow-up tab still loads its situations: once they are in, a form request would be too.
        fragmentMinhasAssistencias_lib acompanhamento = (fragmentMinhasAssistencias_lib) tela.getSupportFragmentManager().getFragments().get(1);
        esperar(() -> acompanhamento._listaSituacaoAtendimento != null);
        assertNull(((Spinner) tela.findViewById(R.id.spinnerEvento_lib)).getAdapter());
    }
}
