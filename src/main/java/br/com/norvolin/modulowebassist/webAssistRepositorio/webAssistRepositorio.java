/*
 * Sends form-encoded POST requests to the assistance service and delivers every outcome through
 * the app's event bus rather than returning it. Each request method appends a path to the base
 * link from construction and puts login, senha and any extra fields in the body. It then creates
 * one event object that both callbacks share. On success the event's result field gets the
 * JsonObject, and on failure mensagemErro gets the text from validarErroRequisicao; either way
 * that event is posted through BusProvider, so callers subscribe to its type to receive the
 * answer.
 */
package br.com.norvolin.modulowebassist.webAssistRepositorio;

import android.content.Context;
import android.net.NetworkInfo;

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
import br.com.nortemobile.networkhelper.NetworkHelper;
import br.com.nortemobile.networkhelper.error.NetworkException;
import br.com.nortemobile.networkhelper.ion.IonHelper;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.concurrent.TimeoutException;

public class webAssistRepositorio {

    /**
     * Context handed to NetworkHelper and to each request builder.
     */
    private Context _contexto;
    /**
     * Paths are appended with no separator, so this base must end with a slash for the joined URLs
     * to be well formed.
     */
    private String _linkAssistencia24Horas;

    public webAssistRepositorio(Context contexto, String linkAssistencia24Horas) {
        // Only stores the two values; nothing is checked or contacted until a request method runs.
        this._contexto = contexto;
        this._linkAssistencia24Horas = linkAssistencia24Horas;
    }

    /**
     * Factory bearing the class's name; it forwards to the constructor, so each call yields a new
     * instance.
     */
    public static webAssistRepositorio webAssistRepositorio(Context contexto, String linkAssistencia24Horas) {
        return new webAssistRepositorio(contexto, linkAssistencia24Horas);
    }

    /**
     * Posts a DataCheckListEvento. It is the only request method here without setTimeOut, so the
     * builder's default timeout applies.
     */
    public void listarUltimaVersaoComLogin(String login, String senha) {

        // configurando api...
        final String api = _linkAssistencia24Horas +  "acionamento/checklist/listarUltimaVersao";

        // configurando parâmetros http...
        final HashMap<String, String> parameters = new HashMap<>();
        parameters.put("login", login);
        parameters.put("senha", senha);

        // Both callbacks capture this one instance; each sets its own field on it and then posts
        // it.
        final DataCheckListEvento evento = new DataCheckListEvento();
        // If reading network state or building the request throws, the catch below swallows it and
        // no event is posted, so subscribers hear nothing for this call.
        try {

            // Network state is read at call time, so a later failure is classified by the
            // conditions seen when the request started, not when it failed.
            final NetworkInfo networkInfo = NetworkHelper.getNetworkInfo(this._contexto);
            final boolean isNetworkConnected = NetworkHelper.isMobileConnected(this._contexto);
            final boolean isNetworkFast = NetworkHelper.isConnectedFast(this._contexto);

            // Declares a form-encoded body and asks the helper for a parsed JsonObject, which
            // onResult receives.
            new IonHelper.Builder<JsonObject>(this._contexto)
                    .load("POST", api)
                    .setBodyParameter(parameters)
                    .header("Content-type", "application/x-www-form-urlencoded")
                    .asJsonObject(new IonHelper.IonHelperListener<JsonObject>() {
                        @Override
                        public void onResult(JsonObject result) {
                            // mensagemErro is left untouched on success, so subscribers can tell
                            // the outcome by which field is filled.
                            evento.retornoDataChecklist = result;
                            BusProvider.getInstance().post(evento);
                        }

                        @Override
                        public void onError(Exception e) {
                            // Failures reach subscribers only as Portuguese text; the exception
                            // object itself is not forwarded.
                            evento.mensagemErro = validarErroRequisicao(e, networkInfo, isNetworkConnected, isNetworkFast);
                            BusProvider.getInstance().post(evento);
                        }
                    });

        } catch (Exception ignored) {

        }

    }

    /**
     * Posts a CheckListEvento, filling retornoChecklist on success.
     */
    public void listarChecklist(String login, String senha) {

        // configurando api...
        final String api = _linkAssistencia24Horas +  "acionamento/checklist/listarChecklist";

        // configurando parâmetros http...
        final HashMap<String, String> parameters = new HashMap<>();
        parameters.put("login", login);
        parameters.put("senha", senha);

        final CheckListEvento evento = new CheckListEvento();
        try {

            final NetworkInfo networkInfo = NetworkHelper.getNetworkInfo(this._contexto);
            final boolean isNetworkConnected = NetworkHelper.isMobileConnected(this._contexto);
            final boolean isNetworkFast = NetworkHelper.isConnectedFast(this._contexto);
            // Same chain as the previous method plus setTimeOut(10000); if the helper reports
            // expiry as a TimeoutException, validarErroRequisicao returns the time-limit text.
            new IonHelper.Builder<JsonObject>(this._contexto)
                    .load("POST", api)
                    .setBodyParameter(parameters)
                    .header("Content-type", "application/x-www-form-urlencoded")
                    .setTimeOut(10000)
                    .asJsonObject(new IonHelper.IonHelperListener<JsonObject>() {
                        @Override
                        public void onResult(JsonObject result) {
                            evento.retornoChecklist = result;
                            BusProvider.getInstance().post(evento);
                        }

                        @Override
                        public void onError(Exception e) {
                            // The same event object is still posted on failure, with
                            // retornoChecklist left unset.
                            evento.mensagemErro = validarErroRequisicao(e, networkInfo, isNetworkConnected, isNetworkFast);
                            BusProvider.getInstance().post(evento);
                        }
                    });

        } catch (Exception ignored) {

        }

    }

    /**
     * Posts a TipoEventoEvento, with the response stored in retornoTipoEvento.
     */
    public void listarTipoEvento(String login, String senha) {

        // configurando api...
        final String api = _linkAssistencia24Horas +  "acionamento/evento/listarTipoEvento";

        // configurando parâmetros http...
        final HashMap<String, String> parameters = new HashMap<>();
        parameters.put("login", login);
        parameters.put("senha", senha);

        final TipoEventoEvento evento = new TipoEventoEvento();
        try {

            final NetworkInfo networkInfo = NetworkHelper.getNetworkInfo(this._contexto);
            final boolean isNetworkConnected = NetworkHelper.isMobileConnected(this._contexto);
            final boolean isNetworkFast = NetworkHelper.isConnectedFast(this._contexto);
            new IonHelper.Builder<JsonObject>(this._contexto)
                    .load("POST", api)
                    .setBodyParameter(parameters)
                    .header("Content-type", "application/x-www-form-urlencoded")
                    .setTimeOut(10000)
                    .asJsonObject(new IonHelper.IonHelperListener<JsonObject>() {
                        @Override
                        public void onResult(JsonObject result) {
                            // The JsonObject is stored unparsed; interpreting it is up to the bus
                            // subscribers.
                            evento.retornoTipoEvento = result;
                            BusProvider.getInstance().post(evento);
                        }

                        @Override
                        public void onError(Exception e) {
                            evento.mensagemErro = validarErroRequisicao(e, networkInfo, isNetworkConnected, isNetworkFast);
                            BusProvider.getInstance().post(evento);
                        }
                    });

        } catch (Exception ignored) {

        }

    }

    /**
     * The three extra values travel as form fields beside the credentials, all under fixed key
     * names.
     */
    public void listarServicos(String login, String senha, String chassi, String documento, String tipoEvento) {

        // configurando api...
        final String api = _linkAssistencia24Horas + "acionamento/servicos/listarServicos";

        // configurando parâmetros http...
        final HashMap<String, String> parameters = new HashMap<>();
        parameters.put("login", login);
        parameters.put("senha", senha);
        // HashMap keys are unique, so each field appears once; a null value is stored as given,
        // and how it is sent depends on IonHelper.
        parameters.put("chassi", chassi);
        parameters.put("documento", documento);
        parameters.put("tipoEvento", tipoEvento);

        final ServicosDesejadosEvento evento = new ServicosDesejadosEvento();
        try {

            final NetworkInfo networkInfo = NetworkHelper.getNetworkInfo(this._contexto);
            final boolean isNetworkConnected = NetworkHelper.isMobileConnected(this._contexto);
            final boolean isNetworkFast = NetworkHelper.isConnectedFast(this._contexto);
            new IonHelper.Builder<JsonObject>(this._contexto)
                    .load("POST", api)
                    .setBodyParameter(parameters)
                    .header("Content-type", "application/x-www-form-urlencoded")
                    .setTimeOut(10000)
                    .asJsonObject(new IonHelper.IonHelperListener<JsonObject>() {
                        @Override
                        public void onResult(JsonObject result) {
                            evento.retornoServicosDesejados = result;
                            BusProvider.getInstance().post(evento);
                        }

                        @Override
                        public void onError(Exception e) {
                            evento.mensagemErro = validarErroRequisicao(e, networkInfo, isNetworkConnected, isNetworkFast);
                            BusProvider.getInstance().post(evento);
                        }
                    });

        } catch (Exception ignored) {

        }

    }

    /**
     * Posts a SituacaoAtendimentoEvento; otherwise shaped like listarTipoEvento.
     */
    public void listarSituacoesAtendimento(String login, String senha) {

        // configurando api...
        final String api = _linkAssistencia24Horas + "acionamento/atendimento/listarSituacoesAtendimento";

        // configurando parâmetros http...
        final HashMap<String, String> parameters = new HashMap<>();
        parameters.put("login", login);
        parameters.put("senha", senha);

        final SituacaoAtendimentoEvento evento = new SituacaoAtendimentoEvento();
        try {

            final NetworkInfo networkInfo = NetworkHelper.getNetworkInfo(this._contexto);
            final boolean isNetworkConnected = NetworkHelper.isMobileConnected(this._contexto);

            final boolean isNetworkFast = NetworkHelper.isConnectedFast(this._contexto);
            new IonHelper.Builder<JsonObject>(this._contexto)
                    .load("POST", api)
                    .setBodyParameter(parameters)
                    .header("Content-type", "application/x-www-form-urlencoded")
                    .setTimeOut(10000)
                    .asJsonObject(new IonHelper.IonHelperListener<JsonObject>() {
                        @Override
                        public void onResult(JsonObject result) {
                            // Every call creates a fresh event, so overlapping calls post separate
                            // events in whatever order their responses arrive.
                            evento.retornoSituacaoAtendimento = result;
                            BusProvider.getInstance().post(evento);
                        }

                        @Override
                        public void onError(Exception e) {
                            evento.mensagemErro = validarErroRequisicao(e, networkInfo, isNetworkConnected, isNetworkFast);
                            BusProvider.getInstance().post(evento);
                        }
                    });

        } catch (Exception ignored) {

        }

    }

    /**
     * Posts an AtendimentoEvento with the response in retornoAtendimento.
     */
    public void consultarAtendimentoComLogin(String login, String senha, String imei, String token) {

        // configurando api...
        final String api = _linkAssistencia24Horas + "acionamento/atendimento/consultar";

        // configurando parâmetros http...
        final HashMap<String, String> parameters = new HashMap<>();
        parameters.put("login", login);
        parameters.put("senha", senha);

        final AtendimentoEvento evento = new AtendimentoEvento();
        try {

            final NetworkInfo networkInfo = NetworkHelper.getNetworkInfo(this._contexto);
            final boolean isNetworkConnected = NetworkHelper.isMobileConnected(this._contexto);
            final boolean isNetworkFast = NetworkHelper.isConnectedFast(this._contexto);
            new IonHelper.Builder<JsonObject>(this._contexto)
                    .load("POST", api)
                    .setBodyParameter(parameters)
                    .header("Content-type", "application/x-www-form-urlencoded")
                    .setTimeOut(10000)
                    .asJsonObject(new IonHelper.IonHelperListener<JsonObject>() {
                        @Override
                        public void onResult(JsonObject result) {
                            evento.retornoAtendimento = result;
                            BusProvider.getInstance().post(evento);
                        }

                        @Override
                        public void onError(Exception e) {
                            evento.mensagemErro = validarErroRequisicao(e, networkInfo, isNetworkConnected, isNetworkFast);
                            BusProvider.getInstance().post(evento);
                        }
                    });

        } catch (Exception ignored) {

        }

    }

    /**
     * The vehicle is identified by chassi and documento; the response goes to an
     * AtendimentoAssociadoEvento.
     */
    public void consultarAtendimentoAssociadoComLogin(String login, String senha, String chassi, String documento) {

        // configurando api...
        final String api = _linkAssistencia24Horas +"acionamento/veiculo/listarAtendimentos";

        // configurando parâmetros http...
        final HashMap<String, String> parameters = new HashMap<>();
        parameters.put("login", login);
        parameters.put("senha", senha);
        parameters.put("chassi", chassi);
        parameters.put("documento", documento);

        final AtendimentoAssociadoEvento evento = new AtendimentoAssociadoEvento();
        try {

            final NetworkInfo networkInfo = NetworkHelper.getNetworkInfo(this._contexto);
            final boolean isNetworkConnected = NetworkHelper.isMobileConnected(this._contexto);
            final boolean isNetworkFast = NetworkHelper.isConnectedFast(this._contexto);
            new IonHelper.Builder<JsonObject>(this._contexto)
                    .load("POST", api)
                    .setBodyParameter(parameters)
                    .header("Content-type", "application/x-www-form-urlencoded")
                    .setTimeOut(10000)
                    .asJsonObject(new IonHelper.IonHelperListener<JsonObject>() {
                        @Override
                        public void onResult(JsonObject result) {
                            evento.retornoAtendimentoAssociado = result;
                            BusProvider.getInstance().post(evento);
                        }

                        @Override
                        public void onError(Exception e) {
                            evento.mensagemErro = validarErroRequisicao(e, networkInfo, isNetworkConnected, isNetworkFast);
                            BusProvider.getInstance().post(evento);
                        }
                    });

        } catch (Exception ignored) {

        }

    }

    /**
     * dados is sent as one form field, so any structure it carries must already be serialized into
     * the string by the caller.
     */
    public void novoAtendimentoComLogin(String login, String senha, String dados) {

        // configurando api...
        final String api = _linkAssistencia24Horas + "acionamento/atendimento/novo";

        // configurando parâmetros http...
        final HashMap<String, String> parameters = new HashMap<>();
        parameters.put("login", login);
        parameters.put("senha", senha);
        parameters.put("dados", dados);

        final NovoAtendimentoEvento evento = new NovoAtendimentoEvento();
        try {

            final NetworkInfo networkInfo = NetworkHelper.getNetworkInfo(this._contexto);
            final boolean isNetworkConnected = NetworkHelper.isMobileConnected(this._contexto);
            final boolean isNetworkFast = NetworkHelper.isConnectedFast(this._contexto);
            new IonHelper.Builder<JsonObject>(this._contexto)
                    .load("POST", api)
                    .setBodyParameter(parameters)
                    .header("Content-type", "application/x-www-form-urlencoded")
                    .setTimeOut(10000)
                    .asJsonObject(new IonHelper.IonHelperListener<JsonObject>() {
                        @Override
                        public void onResult(JsonObject result) {
                            // The server's reply to the creation reaches subscribers only through
                            // retornoNovoAtendimento.
                            evento.retornoNovoAtendimento = result;
                            BusProvider.getInstance().post(evento);
                        }

                        @Override
                        public void onError(Exception e) {
                            evento.mensagemErro = validarErroRequisicao(e, networkInfo, isNetworkConnected, isNetworkFast);
                            BusProvider.getInstance().post(evento);
                        }
                    });

        } catch (Exception ignored) {

        }

    }

    /**
     * Posts a PosicaoPrestadorEvento for the call named by id; repeated polling means repeated
     * independent requests and events.
     */
    public void consultarPosicaoPrestador(String login, String senha, String id) {

        // configurando api...
        final String api = _linkAssistencia24Horas + "acionamento/atendimento/consultarPosicaoPrestador";

        // configurando parâmetros http...
        final HashMap<String, String> parameters = new HashMap<>();
        parameters.put("login", login);
        parameters.put("senha", senha);
        // id is forwarded as received, with no parsing or checking on this side.
        parameters.put("id", id);

        final PosicaoPrestadorEvento evento = new PosicaoPrestadorEvento();
        try {

            final NetworkInfo networkInfo = NetworkHelper.getNetworkInfo(this._contexto);
            final boolean isNetworkConnected = NetworkHelper.isMobileConnected(this._contexto);
            final boolean isNetworkFast = NetworkHelper.isConnectedFast(this._contexto);
            new IonHelper.Builder<JsonObject>(this._contexto)
                    .load("POST", api)
                    .setBodyParameter(parameters)
                    .header("Content-type", "application/x-www-form-urlencoded")
                    .setTimeOut(10000)
                    .asJsonObject(new IonHelper.IonHelperListener<JsonObject>() {
                        @Override
                        public void onResult(JsonObject result) {
                            evento.retornoPosicaoPrestador = result;
                            BusProvider.getInstance().post(evento);
                        }

                        @Override
                        public void onError(Exception e) {
                            evento.mensagemErro = validarErroRequisicao(e, networkInfo, isNetworkConnected, isNetworkFast);
                            BusProvider.getInstance().post(evento);
                        }
                    });

        } catch (Exception ignored) {

        }

    }

    /**
     * Posts a TipoVeiculoEvento for the vehicle given by chassi and documento.
     */
    public void consultarTipoVeiculoComLogin(String login, String senha, String chassi, String documento) {

        // configurando api...
        final String api =_linkAssistencia24Horas + "acionamento/veiculo/consultar";

        // configurando parâmetros http...
        final HashMap<String, String> parameters = new HashMap<>();
        parameters.put("login", login);
        parameters.put("senha", senha);
        parameters.put("chassi", chassi);
        parameters.put("documento", documento);

        final TipoVeiculoEvento evento = new TipoVeiculoEvento();
        try {

            final NetworkInfo networkInfo = NetworkHelper.getNetworkInfo(this._contexto);
            final boolean isNetworkConnected = NetworkHelper.isMobileConnected(this._contexto);
            final boolean isNetworkFast = NetworkHelper.isConnectedFast(this._contexto);
            new IonHelper.Builder<JsonObject>(this._contexto)
                    .load("POST", api)
                    .setBodyParameter(parameters)
                    .header("Content-type", "application/x-www-form-urlencoded")
                    .setTimeOut(10000)
                    .asJsonObject(new IonHelper.IonHelperListener<JsonObject>() {
                        @Override
                        public void onResult(JsonObject result) {
                            evento.retornoTipoVeiculo = result;
                            BusProvider.getInstance().post(evento);
                        }

                        @Override
                        public void onError(Exception e) {
                            evento.mensagemErro = validarErroRequisicao(e, networkInfo, isNetworkConnected, isNetworkFast);
                            BusProvider.getInstance().post(evento);
                        }
                    });

        } catch (Exception ignored) {

        }

    }

    /**
     * Checks in a fixed order: NetworkException by status code, then TimeoutException, then the
     * captured network state. Status 500 gives the Erro 500 text, and every other status, 401 or
     * 503 included, gives the Erro 400 404 text. A generic exception with message "connection
     * failed" on a network read as present, connected and fast gives the contact-the-administrator
     * text; with networkInfo null, the same exception gives the check-your-connection text.
     */
    public String validarErroRequisicao(Exception error, NetworkInfo networkInfo, boolean isNetworkConnected, boolean isNetworkFast) {

        if (error instanceof NetworkException) {
            if (((NetworkException) error).getStatusCode() != 500) {
                return "Falha no Servidor. Erro 400 404";
            }

            return "Falha no Servidor. Erro 500";
        }
        // This is java.util.concurrent's TimeoutException, as imported; any other timeout type
        // falls through to the network-state checks.
        if (error instanceof TimeoutException) {
            return "Tempo limite esgotado";
        }

        if (networkInfo != null && isNetworkConnected && isNetworkFast) {
            // Reached only when all three readings are positive; any message without the substring
            // "failed" falls to the -1 text.
            if (error.getMessage().contains("failed") && isNetworkFast) {
                return "Um erro foi detectado. Contate o Administrador. ";
            } else {
                return "Ocorreu uma falha ao comunicar com servidor. -1";
            }
        } else {
            // Any missing or negative network reading ends here, whatever the exception was.
            return "Favor verificar sua conex\u00e3o de internet.";
        }
    }
}
