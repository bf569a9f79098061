/*
 * Robolectric tests that drive the request form against the local server replacement. They fill
 * the spinners, feed addresses back as the map screen's result and press send, then follow the
 * outcome into validation toasts, the checklist screen or the protocol dialog. preencher keeps the
 * order the form needs: plate, then event, then service, each step waiting for the server reply
 * that fills the next spinner. Robolectric records started activities instead of running them, so
 * the checklist screen is built by hand from the recorded intent, and its result is handed back to
 * the form. Every check that depends on a server reply goes through esperar.
 */
package br.com.norvolin.modulowebassist.assistencia24hLib;

import static br.com.norvolin.modulowebassist.assistencia24hLib.NovaAssistenciaTest.formulario;
import static br.com.norvolin.modulowebassist.assistencia24hLib.NovaAssistenciaTest.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import br.com.norvolin.modulowebassist.BaseModulo;
import br.com.norvolin.modulowebassist.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EnvioAssistenciaTest extends BaseModulo {
    /**
     * Address JSON with every key except referencia; lat and lng are numbers, not strings.
     */
    static final String ORIGEM = "{\"logradouro\":\"Avenida Paulista\",\"numero\":\"1578\",\"bairro\":\"Bela Vista\",\"cidade\":\"São Paulo\","
            + "\"uf\":\"SP\",\"cep\":\"01310-200\",\"lat\":-23.561414,\"lng\":-46.655881}";
    public static final String DESTINO = "{\"logradouro\":\"Rua Augusta\",\"numero\":\"2690\",\"bairro\":\"Cerqueira César\",\"cidade\":\"São Paulo\","
            + "\"uf\":\"SP\",\"cep\":\"01412-100\",\"lat\":-23.563281,\"lng\":-46.669523}";

    /**
     * Idling after the click runs the send's synchronous checks and toasts. Anything that waits on
     * a server reply still needs esperar afterwards.
     */
    private static void enviar(Assistencia24hActivity_lib tela) {
        tela.findViewById(R.id.botaoEnviarSolicitacao_lib).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The map screen hands an address back (result 1, JSON under "endereco"). */
    private static void endereco(Assistencia24hActivity_lib tela, int linha, String json) {
        tela.findViewById(linha).performClick();
        // The row click starts the map screen for a result. Robolectric only records that intent,
        // and this call takes it off the queue.
        IntentForResult mapa = shadowOf(tela).getNextStartedActivityForResult();
        // receiveResult uses the recorded intent to find the request code the form used, so the
        // reply reaches the handler for that row.
        shadowOf(tela).receiveResult(mapa.intent, 1, new Intent().putExtra("endereco", json));
    }

    /** Plate, event "Pane mecânica" and the given service, both addresses. */
    private static fragmentNovaAssistencia_lib preencher(Assistencia24hActivity_lib tela, int servico) {
        fragmentNovaAssistencia_lib form = formulario(tela);
        Spinner servicos = tela.findViewById(R.id.spinnerServico_lib);
        // Event types come from the server after the screen opens; the test selects position 1, so
        // it waits for more than one entry.
        esperar(() -> itens(tela.findViewById(R.id.spinnerEvento_lib)).size() > 1);
        // Position 1 is the first plate; position 0 is where the form returns after a send, as the
        // first test asserts.
        selecionar(tela.findViewById(R.id.spinnerPlacas_lib), 1);
        esperar(() -> form._tipoVeiculoSelecionado != null);
        selecionar(tela.findViewById(R.id.spinnerEvento_lib), 1);
        // The service list fills only after an event is picked.
        esperar(() -> itens(servicos).size() > 1);
        // The spinner may report the event twice, each report asking for the services again, and a
        // late reply resets the service: let both land before picking it.
        long assentado = System.currentTimeMillis() + 500;
        // esperar with a time condition acts as a pause that keeps idling the main looper, which a
        // bare Thread.sleep would not do.
        esperar(() -> System.currentTimeMillis() > assentado);
        // Going by the tests' own comments, position 2 is "Mecânico no local", which has no
        // checklist question, and position 1 leads to the checklist.
        selecionar(servicos, servico);
        endereco(tela, R.id.linhaEnderecoOrigem_lib, ORIGEM);
        endereco(tela, R.id.linhaEnderecoDestino_lib, DESTINO);
        return form;
    }

    private static AlertDialog protocolo() {
        // ShadowDialog keeps the latest dialog even after it is dismissed, so the isShowing check
        // stops the previous protocol dialog from matching on a second send.
        esperar(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void enviarValidaOsCamposEMostraOProtocolo() throws Exception {
        Assistencia24hActivity_lib tela = abrirModulo();
        // Waiting for the checklist list to load means sending tests validation and not the
        // missing-checklist path covered by the second test.
        esperar(() -> formulario(tela)._listaCheckList != null);
        enviar(tela);
        assertEquals("Favor informar um telefone para contato no local.", ShadowToast.getTextOfLatestToast());
        selecionar(tela.findViewById(R.id.spinnerPlacas_lib), 1);
        // Once a plate is picked, the phone message no longer appears and the service check comes
        // next; each failure shows a toast without sending anything.
        enviar(tela);
        assertEquals("Favor selecionar o Serviço Desejado.", ShadowToast.getTextOfLatestToast());

        // "Mecânico no local" has no checklist question: the request goes at once.
        fragmentNovaAssistencia_lib form = preencher(tela, 2);
        // The chosen service code is overwritten directly. The refusal for code 12 arrives
        // asynchronously, hence esperar instead of a direct assert.
        form._codServicoSelecionado = "12";
        enviar(tela);
        esperar(() -> "Serviço não oferecido para este evento.".equals(ShadowToast.getTextOfLatestToast()));

        // A new server starts for each test, so WA000001 shows this is the first request that
        // instance has numbered.
        form._codServicoSelecionado = "11";
        enviar(tela);
        AlertDialog dialogo = protocolo();
        assertTrue(((TextView) dialogo.findViewById(android.R.id.message)).getText().toString().startsWith("Protocolo: WA000001"));
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The form reset checked below runs after the positive button is clicked and the looper
        // has idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) tela.findViewById(R.id.viewPager_lib)).getCurrentItem());
        assertEquals("Selecione no mapa a sua localizacao", texto(tela, R.id.txtEnderecoOrigem_lib));
        assertEquals("", texto(tela, R.id.txtTelefoneContatoLocal));
        assertEquals(0, ((Spinner) tela.findViewById(R.id.spinnerPlacas_lib)).getSelectedItemPosition());
        assertNull(form._enderecoOrigemSelecionado);
    }

    @Test
    public void semChecklistCarregadoEnviarPedeODeNovo() throws Exception {
        // The server refuses the checklist call, so the form opens without a checklist and shows
        // the status code in a toast.
        servidor.recusar("checklist/listarChecklist");
        Assistencia24hActivity_lib tela = abrirModulo();
        esperar(() -> "Falha no Servidor. Erro 500".equals(ShadowToast.getTextOfLatestToast()));
        preencher(tela, 2);
        // Counting toasts before sending detects a new toast even when its text matches the
        // previous one.
        int avisos = ShadowToast.shownToastCount();
        enviar(tela);
        esperar(() -> ShadowToast.shownToastCount() > avisos);
        assertEquals("Falha no Servidor. Erro 500", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checklistPerguntaUmaAUmaEAsRespostasSeguemComOPedido() throws Exception {
        Assistencia24hActivity_lib tela = abrirModulo();
        esperar(() -> formulario(tela)._listaCheckList != null);
        preencher(tela, 1);
        enviar(tela);
        // The form started the checklist screen; building it from the recorded intent gives it the
        // same extras the form put in.
        IntentForResult pedido = shadowOf(tela).getNextStartedActivityForResult();
        AssistenciaCheckList_lib checklist = Robolectric.buildActivity(AssistenciaCheckList_lib.class, pedido.intent).setup().get();
        TextView pergunta = checklist.findViewById(R.id.txtPergunta_lib);
        Spinner opcoes = checklist.findViewById(R.id.txtRespostaBoleana_lib);
        EditText escrita = checklist.findViewById(R.id.txtRespostaDescritiva_lib);
        View proxima = checklist.findViewById(R.id.botaoProximaPergunta_lib);

        assertEquals("O veículo está em local de fácil acesso?", pergunta.getText().toString());
        proxima.performClick();
        assertEquals("Favor preencher corretamente a resposta!", ShadowToast.getTextOfLatestToast());
        // The option at position 3 brings up its instruction as a toast, and the same question
        // stays on screen.
        selecionar(opcoes, 3);
        proxima.performClick();
        assertEquals("Sinalize a via e ligue para a polícia rodoviária antes de pedir o reboque.", ShadowToast.getTextOfLatestToast());
        assertEquals("O veículo está em local de fácil acesso?", pergunta.getText().toString());

        // The option at position 2 moves on. Its follow-up questions come before the remaining
        // top-level question, which gives the order 1, 3, 5, 2 in the result.
        selecionar(opcoes, 2);
        proxima.performClick();
        assertEquals("Descreva onde o veículo está", pergunta.getText().toString());
        assertEquals(View.VISIBLE, escrita.getVisibility());
        proxima.performClick();
        assertEquals("Favor preencher corretamente a resposta!", ShadowToast.getTextOfLatestToast());
        escrita.setText("Garagem do subsolo");
        proxima.performClick();
        assertEquals("Qual a cor do veículo", pergunta.getText().toString());
        escrita.setText("Prata");
        proxima.performClick();
        assertEquals("Quantas pessoas estão com o veículo?", pergunta.getText().toString());
        escrita.setText("2");
        proxima.performClick();

        // After the last answer the screen finishes with result code 2. The answers form a JSON
        // array in the order asked: an option answer carries the option id and respostaDescritiva
        // false, and a written answer carries the text and true.
        assertTrue(checklist.isFinishing());
        assertEquals(2, shadowOf(checklist).getResultCode());
        Intent respostas = shadowOf(checklist).getResultIntent();
        assertEquals("[{\"pergunta\":\"1\",\"resposta\":\"2\",\"respostaDescritiva\":false},"
                + "{\"pergunta\":\"3\",\"resposta\":\"Garagem do subsolo\",\"respostaDescritiva\":true},"
                + "{\"pergunta\":\"5\",\"resposta\":\"Prata\",\"respostaDescritiva\":true},"
                + "{\"pergunta\":\"2\",\"resposta\":\"2\",\"respostaDescritiva\":true}]", respostas.getStringExtra("CheckList_Respondido"));

        // Handing the answers back through the same request intent makes the form store all four
        // and send the request.
        shadowOf(tela).receiveResult(pedido.intent, 2, respostas);
        assertEquals(4, formulario(tela)._checklistRespondido.size());
        AlertDialog dialogo = protocolo();
        assertTrue(((TextView) dialogo.findViewById(android.R.id.message)).getText().toString().startsWith("Protocolo: WA000001"));
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The next request has no checklist question: it goes without the earlier answers.
        preencher(tela, 2);
        enviar(tela);
        assertTrue(((TextView) protocolo().findViewById(android.R.id.message)).getText().toString().startsWith("Protocolo: WA000002"));
        // The stored answers are emptied rather than set to null once the next request is sent.
        assertEquals(0, formulario(tela)._checklistRespondido.size());
    }

    @Test
    public void voltarNoChecklistPedeConfirmacaoParaCancelar() {
        // The WebAssist_Checklist extra is enough to open the checklist screen on its own; a
        // single descriptive question is used.
        Intent intent = new Intent().putExtra("WebAssist_Checklist", "[{\"id\":2,\"descricao\":\"Quantas pessoas\",\"respostaDescritiva\":true}]");
        AssistenciaCheckList_lib checklist = Robolectric.buildActivity(AssistenciaCheckList_lib.class, intent).setup().get();
        checklist.findViewById(R.id.botaoVoltar).performClick();
        AlertDialog alerta = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the back dialog finishes the screen with RESULT_CANCELED, so no answers reach
        // the form.
        alerta.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(checklist.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(checklist).getResultCode());
    }
}
