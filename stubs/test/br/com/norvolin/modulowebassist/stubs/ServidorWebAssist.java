// Stand-in for the Web Assist server, for tests and the start: a small HTTP server on 127.0.0.1
// that answers the module's POSTs from its data (stubs/dados/webassist.json) and the requests it
// has stored since it started.
package br.com.norvolin.modulowebassist.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ServidorWebAssist {
    private static final String PREFIXO = "/acionamento/";

    private final HttpServer servidor;
    private final JsonObject dados;
    private final List<Atendimento> atendimentos = new ArrayList<>();
    private final Set<String> recusadas = new HashSet<>();

    private static class Atendimento {
        String login, chassi, documento;
        JsonObject publico = new JsonObject();
        JsonObject origem;
    }

    /** Starts on 127.0.0.1 and the given port (0 for a free one). */
    public ServidorWebAssist(int porta) throws IOException {
        try (InputStreamReader leitor = new InputStreamReader(
                ServidorWebAssist.class.getResourceAsStream("/webassist.json"), StandardCharsets.UTF_8)) {
            dados = JsonParser.parseReader(leitor).getAsJsonObject();
        }
        servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), porta), 0);
        servidor.createContext("/", this::atender);
        servidor.start();
    }

    /** The link the module is configured with; each call appends its path to it. */
    public String getLink() {
        return "http://127.0.0.1:" + servidor.getAddress().getPort() + "/";
    }

    public String getLogin() {
        return dados.getAsJsonObject("conta").get("login").getAsString();
    }

    public String getSenha() {
        return dados.getAsJsonObject("conta").get("senha").getAsString();
    }

    /** From now on the route (e.g. "checklist/listarChecklist") fails as a server error. */
    public synchronized void recusar(String rota) {
        recusadas.add(rota);
    }

    public void parar() {
        servidor.stop(0);
    }

    private void atender(HttpExchange troca) throws IOException {
        int status = 200;
        JsonObject resposta;
        try {
            String caminho = troca.getRequestURI().getPath();
            Map<String, String> campos = lerFormulario(troca);
            if (!"POST".equals(troca.getRequestMethod()) || !caminho.startsWith(PREFIXO)) {
                status = 404;
                resposta = erro("Não encontrado.");
            } else if (!getLogin().equals(campos.get("login")) || !getSenha().equals(campos.get("senha"))) {
                resposta = erro("Login ou senha inválidos.");
            } else {
                resposta = responder(caminho.substring(PREFIXO.length()), campos);
                if (resposta == null) {
                    status = 404;
                    resposta = erro("Não encontrado.");
                }
            }
        } catch (Exception e) {
            status = 500;
            resposta = erro("Erro interno: " + e.getMessage());
        }
        byte[] corpo = resposta.toString().getBytes(StandardCharsets.UTF_8);
        troca.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        troca.sendResponseHeaders(status, corpo.length);
        try (OutputStream saida = troca.getResponseBody()) {
            saida.write(corpo);
        }
    }

    private synchronized JsonObject responder(String rota, Map<String, String> campos) {
        JsonObject result = new JsonObject();
        JsonObject checklist = dados.getAsJsonObject("checklist");
        if (recusadas.contains(rota)) throw new IllegalStateException("rota recusada");
        switch (rota) {
            case "checklist/listarUltimaVersao":
                result.add("dataUltimaVersao", checklist.get("dataUltimaVersao"));
                break;
            case "checklist/listarChecklist":
                result.add("perguntas", checklist.get("perguntas"));
                break;
            case "evento/listarTipoEvento":
                JsonArray eventos = new JsonArray();
                for (JsonElement evento : dados.getAsJsonArray("eventos")) {
                    eventos.add(semCampo(evento.getAsJsonObject(), "servicos"));
                }
                result.add("eventos", eventos);
                break;
            case "servicos/listarServicos": {
                if (veiculo(campos.get("chassi"), campos.get("documento")) == null) return erro("Veículo não encontrado.");
                JsonObject evento = evento(campos.get("tipoEvento"));
                if (evento == null) return erro("Evento não encontrado.");
                JsonArray servicos = new JsonArray();
                for (JsonElement servico : evento.getAsJsonArray("servicos")) {
                    servicos.add(semCampo(servico.getAsJsonObject(), "previsao"));
                }
                result.add("servicos", servicos);
                break;
            }
            case "veiculo/consultar": {
                JsonObject veiculo = veiculo(campos.get("chassi"), campos.get("documento"));
                if (veiculo == null) return erro("Veículo não encontrado.");
                result.add("veiculo", semCampo(veiculo, "documento"));
                break;
            }
            case "atendimento/listarSituacoesAtendimento":
                result.add("situacoes", dados.get("situacoes"));
                break;
            case "atendimento/novo":
                return novoAtendimento(campos.get("login"), JsonParser.parseString(campos.get("dados")).getAsJsonObject());
            case "veiculo/listarAtendimentos":
                result.add("atendimentos", listar(null, campos.get("chassi"), campos.get("documento")));
                break;
            case "atendimento/consultar":
                result.add("atendimentos", listar(campos.get("login"), null, null));
                break;
            case "atendimento/consultarPosicaoPrestador": {
                Atendimento pedido = null;
                for (Atendimento a : atendimentos) {
                    if (a.login.equals(campos.get("login")) && a.publico.get("codAssistencia").getAsString().equals(campos.get("id"))) pedido = a;
                }
                if (pedido == null) return erro("Nenhum atendimento encontrado.");
                JsonObject posicao = new JsonObject();
                posicao.add("lat", pedido.origem.get("lat"));
                posicao.add("lng", pedido.origem.get("lng"));
                result.add("posicao", posicao);
                break;
            }
            default:
                return null;
        }
        return sucesso(result);
    }

    private JsonObject novoAtendimento(String login, JsonObject pedido) {
        String chassi = texto(pedido, "chassi"), documento = texto(pedido, "documento");
        if (veiculo(chassi, documento) == null) return erro("Veículo não encontrado.");
        JsonObject evento = evento(texto(pedido, "tipoEvento"));
        if (evento == null) return erro("Evento não encontrado.");
        JsonObject servico = null;
        for (JsonElement s : evento.getAsJsonArray("servicos")) {
            if (s.getAsJsonObject().get("id").getAsString().equals(texto(pedido, "servico"))) servico = s.getAsJsonObject();
        }
        if (servico == null) return erro("Serviço não oferecido para este evento.");

        Atendimento novo = new Atendimento();
        novo.login = login;
        novo.chassi = chassi;
        novo.documento = documento;
        novo.origem = pedido.getAsJsonObject("enderecos").getAsJsonObject("origem");
        int codigo = atendimentos.size() + 1;
        int previsao = servico.get("previsao").getAsInt();
        String protocolo = String.format("WA%06d", codigo);
        novo.publico.addProperty("codAssistencia", codigo);
        novo.publico.addProperty("previsao", previsao);
        novo.publico.addProperty("protocolo", protocolo);
        novo.publico.add("situacao", dados.getAsJsonArray("situacoes").get(0).getAsJsonObject().get("id"));
        atendimentos.add(novo);

        JsonObject atendimento = new JsonObject();
        atendimento.addProperty("protocolo", protocolo);
        atendimento.addProperty("mensagemAssistencia", "Previsão de chegada do prestador: " + previsao + " minuto(s).");
        atendimento.add("impedimentos", new JsonArray());
        JsonObject result = new JsonObject();
        result.add("atendimento", atendimento);
        return sucesso(result);
    }

    private JsonArray listar(String login, String chassi, String documento) {
        JsonArray lista = new JsonArray();
        for (Atendimento a : atendimentos) {
            boolean doLogin = login != null && login.equals(a.login);
            boolean doVeiculo = chassi != null && chassi.equals(a.chassi) && a.documento.equals(documento);
            if (doLogin || doVeiculo) lista.add(a.publico);
        }
        return lista;
    }

    private JsonObject veiculo(String chassi, String documento) {
        for (JsonElement v : dados.getAsJsonArray("veiculos")) {
            JsonObject veiculo = v.getAsJsonObject();
            if (veiculo.get("chassi").getAsString().equals(chassi) && veiculo.get("documento").getAsString().equals(documento)) {
                return veiculo;
            }
        }
        return null;
    }

    private JsonObject evento(String id) {
        for (JsonElement e : dados.getAsJsonArray("eventos")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private static String texto(JsonObject objeto, String campo) {
        return objeto.has(campo) && !objeto.get(campo).isJsonNull() ? objeto.get(campo).getAsString() : null;
    }

    private static JsonObject semCampo(JsonObject objeto, String campo) {
        JsonObject copia = objeto.deepCopy();
        copia.remove(campo);
        return copia;
    }

    private static JsonObject sucesso(JsonObject result) {
        JsonObject resposta = new JsonObject();
        resposta.addProperty("codRetorno", 1);
        resposta.addProperty("mensagemErro", "");
        resposta.add("result", result);
        return resposta;
    }

    private static JsonObject erro(String mensagem) {
        JsonObject resposta = new JsonObject();
        resposta.addProperty("codRetorno", 0);
        resposta.addProperty("mensagemErro", mensagem);
        resposta.add("result", new JsonObject());
        return resposta;
    }

    private static Map<String, String> lerFormulario(HttpExchange troca) throws IOException {
        Map<String, String> campos = new HashMap<>();
        String corpo = new String(troca.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String par : corpo.split("&")) {
            int igual = par.indexOf('=');
            if (igual > 0) {
                campos.put(URLDecoder.decode(par.substring(0, igual), StandardCharsets.UTF_8),
                        URLDecoder.decode(par.substring(igual + 1), StandardCharsets.UTF_8));
            }
        }
        return campos;
    }
}
