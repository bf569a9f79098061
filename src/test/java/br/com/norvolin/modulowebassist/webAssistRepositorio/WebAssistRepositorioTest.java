/*
 * Runs each webAssistRepositorio call against the test server and checks what lands on the bus.
 * Every call posts its own event class, which OuvinteBus files either as a reply or as an error
 * message. The first test fires all ten calls and reads one value from each reply. The second
 * sends four broken requests and expects each kind of failure turned into its own message.
 */
package br.com.norvolin.modulowebassist.webAssistRepositorio;

import static org.junit.Assert.assertEquals;

import br.com.norvolin.modulowebassist.BaseModulo;
import br.com.norvolin.modulowebassist.OuvinteBus;
import br.com.norvolin.modulowebassist.objetoDominio.Eventos.AtendimentoAssociadoEvento;
import br.com.norvolin.modulowebassist.objetoDominio.Eventos.AtendimentoEvento;
import br.com.norvolin.modulowebassist.objetoDominio.Eventos.CheckListEvento;
import br.com.norvolin.modulowebassist.objetoDominio.Eventos.DataCheckListEvento;
import br.com.norvolin.modulowebassist.objetoDominio.Eventos.NovoAtendimentoEvento;
import br.com.norvolin.modulowebassist.objetoDominio.Eventos.PosicaoPrestadorEvento;
import br.com.norvolin.modulowebassist.objetoDominio.Eventos.ServicosDesejadosEvento;
import br.com.norvolin.modulowebassist.objetoDominio.Eventos.SituacaoAtendimentoEvento;
import br.com.norvolin.modulowebassist.objetoDominio.Eventos.TipoEventoEvento;
import br.com.norvolin.modulowebassist.objetoDominio.Eventos.TipoVeiculoEvento;
import br.com.norvolin.modulowebassist.util.BusProvider;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class WebAssistRepositorioTest extends BaseModulo {
    final OuvinteBus ouvinte = new OuvinteBus();

    @Before
    public void ouvir() {
        BusProvider.getInstance().register(ouvinte);
    }

    @After
    public void pararDeOuvir() {
        BusProvider.getInstance().unregister(ouvinte);
    }

    private webAssistRepositorio repositorio(String link) {
        return new webAssistRepositorio(RuntimeEnvironment.getApplication(), link);
    }

    /**
     * Fetches the reply filed under the event class and requires codRetorno 1, naming the class
     * when that check fails. It then returns the reply's result object.
     */
    private JsonObject result(Class<?> evento) {
        JsonObject resposta = ouvinte.respostas.get(evento);
        assertEquals(evento.getSimpleName(), 1, resposta.get("codRetorno").getAsInt());
        return resposta.getAsJsonObject("result");
    }

    @Test
    public void cadaChamadaPostaSeuEventoComARespostaDoServidor() {
        webAssistRepositorio r = repositorio(servidor.getLink());
        String login = servidor.getLogin(), senha = servidor.getSenha();
        // The new request is awaited alone first, so it exists as WA000001 when the consultations
        // below look it up.
        r.novoAtendimentoComLogin(login, senha, pedido("11"));
        esperar(() -> ouvinte.total() == 1);
        r.listarUltimaVersaoComLogin(login, senha);
        r.listarChecklist(login, senha);
        r.listarTipoEvento(login, senha);
        r.listarServicos(login, senha, CHASSI, CPF, "3");
        r.listarSituacoesAtendimento(login, senha);
        // Consulting with null filters is expected to return the request just filed.
        r.consultarAtendimentoComLogin(login, senha, null, null);
        r.consultarAtendimentoAssociadoComLogin(login, senha, CHASSI, CPF);
        r.consultarPosicaoPrestador(login, senha, "1");
        r.consultarTipoVeiculoComLogin(login, senha, CHASSI, CPF);
        // The other nine calls are fired together; ten replies in all, counting the first.
        esperar(() -> ouvinte.total() == 10);

        assertEquals(0, ouvinte.erros.size());
        assertEquals("WA000001", result(NovoAtendimentoEvento.class).getAsJsonObject("atendimento").get("protocolo").getAsString());
        assertEquals("2026-12-01T08:00:00", result(DataCheckListEvento.class).get("dataUltimaVersao").getAsString());
        assertEquals(3, result(CheckListEvento.class).getAsJsonArray("perguntas").size());
        assertEquals(3, result(TipoEventoEvento.class).getAsJsonArray("eventos").size());
        assertEquals("Troca de pneu", result(ServicosDesejadosEvento.class).getAsJsonArray("servicos").get(0).getAsJsonObject().get("descricao").getAsString());
        assertEquals(3, result(SituacaoAtendimentoEvento.class).getAsJsonArray("situacoes").size());
        assertEquals("WA000001", result(AtendimentoEvento.class).getAsJsonArray("atendimentos").get(0).getAsJsonObject().get("protocolo").getAsString());
        assertEquals(30, result(AtendimentoAssociadoEvento.class).getAsJsonArray("atendimentos").get(0).getAsJsonObject().get("previsao").getAsInt());
        // A delta of 0 means the latitude must match exactly.
        assertEquals(-23.5614, result(PosicaoPrestadorEvento.class).getAsJsonObject("posicao").get("lat").getAsDouble(), 0);
        assertEquals("1", result(TipoVeiculoEvento.class).getAsJsonObject("veiculo").get("idTipoVeiculo").getAsString());
    }

    @Test
    public void falhasDaRequisicaoViramMensagens() throws Exception {
        // mudo listens but never accepts, so a connection lands in its backlog and no reply comes,
        // ending in the timeout message.
        try (ServerSocket mudo = new ServerSocket(0, 10, InetAddress.getLoopbackAddress())) {
            int fechada;
            // The port is opened and closed at once, so connecting to it is refused.
            try (ServerSocket porta = new ServerSocket(0, 10, InetAddress.getLoopbackAddress())) {
                fechada = porta.getLocalPort();
            }
            String login = servidor.getLogin(), senha = servidor.getSenha();
            // Malformed JSON in the body draws a 500, and an unknown path below draws a 404.
            repositorio(servidor.getLink()).novoAtendimentoComLogin(login, senha, "{não é json");
            repositorio(servidor.getLink() + "outro/").listarTipoEvento(login, senha);
            repositorio("http://127.0.0.1:" + mudo.getLocalPort() + "/").listarSituacoesAtendimento(login, senha);
            repositorio("http://127.0.0.1:" + fechada + "/").listarChecklist(login, senha);
            // The four requests run together, and mudo stays open until all four errors are in.
            esperar(() -> ouvinte.erros.size() == 4);
        }
        assertEquals("Falha no Servidor. Erro 500", ouvinte.erros.get(NovoAtendimentoEvento.class));
        assertEquals("Falha no Servidor. Erro 400 404", ouvinte.erros.get(TipoEventoEvento.class));
        assertEquals("Tempo limite esgotado", ouvinte.erros.get(SituacaoAtendimentoEvento.class));
        assertEquals("Favor verificar sua conexão de internet.", ouvinte.erros.get(CheckListEvento.class));
    }
}
