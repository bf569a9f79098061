/*
 * Drives the follow-up tab's search from start to finish. A search with no plate is refused with a
 * toast, and so is the pick of an inactive plate. A search for an active plate with no requests
 * shows the txtAviso notice. After two requests are filed straight through webAssistRepositorio,
 * the same search lists them newest first. cartao turns one list row into a single string, so each
 * card is compared in one assertion.
 */
package br.com.norvolin.modulowebassist.assistencia24hLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.norvolin.modulowebassist.BaseModulo;
import br.com.norvolin.modulowebassist.OuvinteBus;
import br.com.norvolin.modulowebassist.R;
import br.com.norvolin.modulowebassist.util.BusProvider;
import br.com.norvolin.modulowebassist.webAssistRepositorio.webAssistRepositorio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MinhasAssistenciasTest extends BaseModulo {

    /**
     * Builds a fresh view holder of view type 0 and binds it to the given position, so the row is
     * read from the adapter itself and not from whatever RecyclerView has laid out. The four
     * fields are joined with a '|' after each one, e.g. "1|40 minuto(s)|WA000001|Aguardando
     * prestador|".
     */
    private static String cartao(RecyclerView lista, int posicao) {
        RecyclerView.ViewHolder cartao = lista.getAdapter().createViewHolder(lista, 0);
        lista.getAdapter().bindViewHolder(cartao, posicao);
        StringBuilder texto = new StringBuilder();
        for (int id : new int[]{R.id.txtAssistencia_lib, R.id.txtPrevisaoAssistencia_lib, R.id.txtProtocoloAssistencia_lib, R.id.txtSituacaoAssistencia_lib}) {
            texto.append(((TextView) cartao.itemView.findViewById(id)).getText()).append('|');
        }
        return texto.toString();
    }

    @Test
    public void pesquisarListaOsPedidosDaPlacaDoMaisNovoAoMaisAntigo() throws Exception {
        Assistencia24hActivity_lib tela = abrirModulo();
        // Index 1 of the fragment list is taken to be the follow-up tab; NovaAssistenciaTest reads
        // the form at index 0.
        fragmentMinhasAssistencias_lib aba = (fragmentMinhasAssistencias_lib) tela.getSupportFragmentManager().getFragments().get(1);
        Spinner placas = tela.findViewById(R.id.txtPlacaVeiculo_lib);
        View pesquisar = tela.findViewById(R.id.botaoPesquisar_lib);
        RecyclerView lista = tela.findViewById(R.id.recyclerListaAssistencia24h);
        // The searches below only run once the tab has its list of situations.
        esperar(() -> aba._listaSituacaoAtendimento != null);

        pesquisar.performClick();
        assertEquals("Favor selecionar a Placa do veiculo.", ShadowToast.getTextOfLatestToast());
        // Position 2 is an inactive plate: besides the toast, the spinner is put back on position
        // 0.
        selecionar(placas, 2);
        assertEquals("Veículo selecionado encontra-se INATIVO!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, placas.getSelectedItemPosition());

        selecionar(placas, 1);
        pesquisar.performClick();
        // With nothing filed yet for the active plate, the notice view turning visible marks the
        // empty result.
        esperar(() -> tela.findViewById(R.id.txtAviso).getVisibility() == View.VISIBLE);

        // A separate bus listener tells when each request's reply has been posted. It is cleared
        // each round so total() == 1 counts only that reply. The requests go one after the other,
        // so service 10 gets WA000001 and service 11 gets WA000002.
        OuvinteBus ouvinte = new OuvinteBus();
        BusProvider.getInstance().register(ouvinte);
        webAssistRepositorio repositorio = new webAssistRepositorio(tela, servidor.getLink());
        for (String servico : new String[]{"10", "11"}) {
            ouvinte.respostas.clear();
            repositorio.novoAtendimentoComLogin(servidor.getLogin(), servidor.getSenha(), pedido(servico));
            esperar(() -> ouvinte.total() == 1);
        }
        BusProvider.getInstance().unregister(ouvinte);

        pesquisar.performClick();
        esperar(() -> lista.getAdapter() != null);
        // Runs the main thread's queued work so the rows and the notice's visibility are settled
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, tela.findViewById(R.id.txtAviso).getVisibility());
        assertEquals(2, lista.getAdapter().getItemCount());
        // Newest first: the second request filed, WA000002, is at position 0.
        assertEquals("2|30 minuto(s)|WA000002|Aguardando prestador|", cartao(lista, 0));
        assertEquals("1|40 minuto(s)|WA000001|Aguardando prestador|", cartao(lista, 1));
        assertNotEquals("Nenhuma histórico de atendimento encontrado.", ShadowToast.getTextOfLatestToast());
    }
}
