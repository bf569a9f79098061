/*
 * Drives a form for requesting 24-hour assistance: the user picks a vehicle plate, an event type,
 * a service, and origin and destination points on a map, and the request is then sent with any
 * checklist answers. Each server call goes through webAssistRepositorio, and its reply comes back
 * as an event on the Otto bus. The matching @Subscribe method handles it while the fragment is
 * between onStart and onStop. The spinners chain through shared fields: a plate fills the
 * associate's CPF and chassis and asks for the vehicle type, an event type asks for its services,
 * and a service sets the code used by validation and by the checklist filter. Sending validates
 * the fields, may detour through the checklist screen, and on success shows the protocol, clears
 * the form and asks the host to change page.
 */
package br.com.norvolin.modulowebassist.assistencia24hLib;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import br.com.norvolin.modulowebassist.R;
import br.com.norvolin.modulowebassist.adapters.adapterListaSimples_lib;
import br.com.norvolin.modulowebassist.mapa.MapaActivity_lib;
import br.com.norvolin.modulowebassist.objetoDominio.ClasseAssistenciaWebAssistDTO;
import br.com.norvolin.modulowebassist.objetoDominio.ClasseAssociadoDTO;
import br.com.norvolin.modulowebassist.objetoDominio.ClasseConfiguracaoWebAssist;
import br.com.norvolin.modulowebassist.objetoDominio.ClasseEnderecoAuxDTO;
import br.com.norvolin.modulowebassist.objetoDominio.ClasseEnderecoDTO;
import br.com.norvolin.modulowebassist.objetoDominio.ClasseNovoAtendimentoDTO;
import br.com.norvolin.modulowebassist.objetoDominio.ClassePerguntasDTO;
import br.com.norvolin.modulowebassist.objetoDominio.ClasseRespostaCheckListDTO;
import br.com.norvolin.modulowebassist.objetoDominio.ClasseServicoDesejadoDTO;
import br.com.norvolin.modulowebassist.objetoDominio.ClasseTipoEventoDTO;
import br.com.norvolin.modulowebassist.objetoDominio.ClasseVeiculoDTO;
import br.com.norvolin.modulowebassist.objetoDominio.Eventos.CheckListEvento;
import br.com.norvolin.modulowebassist.objetoDominio.Eventos.DataCheckListEvento;
import br.com.norvolin.modulowebassist.objetoDominio.Eventos.NovoAtendimentoEvento;
import br.com.norvolin.modulowebassist.objetoDominio.Eventos.ServicosDesejadosEvento;
import br.com.norvolin.modulowebassist.objetoDominio.Eventos.TipoEventoEvento;
import br.com.norvolin.modulowebassist.objetoDominio.Eventos.TipoVeiculoEvento;
import br.com.norvolin.modulowebassist.util.BusProvider;
import br.com.norvolin.modulowebassist.util.FormataData_lib;
import br.com.norvolin.modulowebassist.webAssistRepositorio.webAssistRepositorio;
import br.com.norvolin.modulowebassist.webAssistRepositorio.webAssistUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The host activity must implement NovoAtendimentoListiner, because onCreateView casts the
 * container's context to it. Form state lives in plain fields that the spinner listeners, bus
 * callbacks and onActivityResult all read and write, so the order in which those fire decides what
 * gets sent.
 */
public class fragmentNovaAssistencia_lib extends Fragment {

    Spinner spinnerPlacas;
    Spinner spinnerTipoEvento;
    Spinner spinnerServicos;
    TextView enderecoOrigemTxt, enderecoDestinoTxt;
    TextView txtTelefoneAssistencia;
    TextView campoCPF, campoTelefone, campoCelular, campoVeiculo, campoModelo;
    EditText referenciaOrigemTxt, referenciaDestinoTxt, txtTelefoneContatoLocal;
    Button botaoEnviarSolicitacao;
    LinearLayout linhaEnderecoOrigem, linhaEnderecoDestino, botaoLigarAssistencia;
    ProgressDialog progress;
    /**
     * Answers attached to the request. They are replaced by the checklist screen's result, or
     * reset to an empty list when no loaded question applies to the chosen vehicle type and
     * service.
     */
    List<ClasseRespostaCheckListDTO> _checklistRespondido;
    List<ClasseTipoEventoDTO> _listaTipoEvento;
    List<ClasseServicoDesejadoDTO> _listaServicoDesejado;
    /**
     * Stays null until the version callback reads it from local storage or the checklist callback
     * parses it from the server. The send button treats null as "not loaded yet", asks for it
     * again and sends nothing.
     */
    List<ClassePerguntasDTO> _listaCheckList;

    /**
     * _dataChecklistServidor is set by the version callback and saved locally by listarCheckList
     * after the full checklist is stored. The version reply must therefore arrive before the
     * checklist reply, which the call chain guarantees.
     */
    String _cpfAssociado, _chassiVeiculo, _placa, _dataChecklistServidor;
    String _codTipoEventoSelecionado, _tipoEventoSelecionado;
    String _codServicoSelecionado, _servicoSelecionado;
    String _tipoVeiculoSelecionado;
    double _latitudeOrigem, _longitudeOrigem;
    double _latitudeDestino, _longitudeDestino;
    /**
     * Set to 1 by the origin row and 2 by the destination row before the map opens. Both launches
     * use request code 0, so onActivityResult relies on this field to decide which address a map
     * result fills.
     */
    int labelClicada;
    /**
     * Value of the system setting that finishes activities as soon as the user leaves them; 1
     * means it is on.
     */
    int matarActivitys;

    ClasseEnderecoDTO _enderecoOrigemSelecionado;
    ClasseEnderecoDTO _enderecoDestinoSelecionado;
    ClasseAssociadoDTO _associado;
    ClasseVeiculoDTO _veiculoSelecionado;
    ClasseConfiguracaoWebAssist _configuracaoWebAssist;
    webAssistRepositorio _repositorioWebAssist;
    webAssistUtils _webAssistUtils;
    Gson gson;
    Context _context;
    /**
     * The host activity, taken by casting the context in onCreateView. It is told to change page
     * once a request succeeds and the dialog is confirmed.
     */
    NovoAtendimentoListiner novoAtendimentoListiner;

    /**
     * Implemented by the host activity. alterarPagina is called after the success dialog's Ok
     * button, once the form has been cleared.
     */
    public interface NovoAtendimentoListiner {
        void alterarPagina();
    }

    /**
     * Stores the configuration as a Serializable in the fragment arguments under
     * "ConfiguracaoWebAssist". onCreateView reads it back from there, so the key must match on
     * both sides.
     */
    public static fragmentNovaAssistencia_lib novaInstancia(ClasseConfiguracaoWebAssist _configuracaoWebAssist) {
        fragmentNovaAssistencia_lib _fragmentNovaAssistencia = new fragmentNovaAssistencia_lib();
        Bundle _bundle = new Bundle();
        _bundle.putSerializable("ConfiguracaoWebAssist", _configuracaoWebAssist);
        _fragmentNovaAssistencia.setArguments(_bundle);
        return _fragmentNovaAssistencia;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The rest of this method assumes the arguments and configuration are present. A null
        // bundle or configuration would throw here, before any view is wired.
        View view1 = inflater.inflate(R.layout.fragment_nova_assistencia, container, false);
        Bundle _bundle = getArguments();
        // The context comes from the container view. The same object is used for dialogs and
        // toasts, and it is cast to the listener interface just below.
        _context = container.getContext();
        gson = new Gson();
        // Throws ClassCastException if the host activity does not implement
        // NovoAtendimentoListiner.
        novoAtendimentoListiner = (NovoAtendimentoListiner) _context;

        // One shared progress dialog: each request method shows it, and each bus callback
        // dismisses it when its reply arrives.
        progress = new ProgressDialog(_context);
        progress.setMessage("Carregando . . . ");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        // Definindo os spinners
        spinnerPlacas = view1.findViewById(R.id.spinnerPlacas_lib);
        spinnerTipoEvento = view1.findViewById(R.id.spinnerEvento_lib);
        spinnerServicos = view1.findViewById(R.id.spinnerServico_lib);

        // Definindo campos de texto
        txtTelefoneContatoLocal = view1.findViewById(R.id.txtTelefoneContatoLocal);
        // Attaches a text watcher built from the mask pattern of eleven '#' characters. The
        // watcher limits and shapes what the user types into the local contact phone.
        txtTelefoneContatoLocal.addTextChangedListener(FormataData_lib.formatarMascara(txtTelefoneContatoLocal, "###########"));

        campoCPF = view1.findViewById(R.id.campoCpfProprietario_lib);
        campoTelefone = view1.findViewById(R.id.campoTelefoneProprietario_lib);
        campoVeiculo = view1.findViewById(R.id.campoVeiculoProprietario_lib);
        campoModelo = view1.findViewById(R.id.campoModeloProprietario_lib);
        campoCelular = view1.findViewById(R.id.campoCelular);

        // Obtendo as configuracoes do WebAssist do Associado
        _configuracaoWebAssist = (ClasseConfiguracaoWebAssist) _bundle.getSerializable("ConfiguracaoWebAssist");

        // Instanciando o repositório do WebAssist para realizar as consultas
        _repositorioWebAssist = new webAssistRepositorio(_context, _configuracaoWebAssist.getLinkAssistencia24Horas());
        // The utils object handles the local copy of the checklist and its version date; the
        // version and checklist callbacks use it.
        _webAssistUtils = new webAssistUtils(getActivity());

        // Definindo os endereços para coleta da localizacao
        linhaEnderecoOrigem = view1.findViewById(R.id.linhaEnderecoOrigem_lib);
        enderecoOrigemTxt = view1.findViewById(R.id.txtEnderecoOrigem_lib);
        referenciaOrigemTxt = view1.findViewById(R.id.txtReferenciaOrigem_lib);

        linhaEnderecoDestino = view1.findViewById(R.id.linhaEnderecoDestino_lib);
        enderecoDestinoTxt = view1.findViewById(R.id.txtEnderecoDestino_lib);
        referenciaDestinoTxt = view1.findViewById(R.id.txtReferenciaDestino_lib);

        botaoEnviarSolicitacao = view1.findViewById(R.id.botaoEnviarSolicitacao_lib);
        botaoLigarAssistencia = view1.findViewById(R.id.botaoTelefoneAssistencia_lib);
        txtTelefoneAssistencia = view1.findViewById(R.id.txtTelefoneAssistencia_lib);

        // Criando as listas
        _checklistRespondido = new ArrayList<>();
        // The event-type and service lists start empty, so the spinners can be rebuilt with only
        // their placeholder before any reply arrives.
        _listaTipoEvento = new ArrayList<>();
        _listaServicoDesejado = new ArrayList<>();

        // Opens the map screen for the origin point. The result comes back in onActivityResult,
        // which reads labelClicada to fill the origin.
        linhaEnderecoOrigem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                labelClicada = 1;
                Intent _intent = new Intent(getActivity(), MapaActivity_lib.class);
                startActivityForResult(_intent, 0);
            }
        });

        // Same as the origin row but marks the destination. It also passes labelClicada to the map
        // screen as an extra.
        linhaEnderecoDestino.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                labelClicada = 2;
                Intent _intent = new Intent(getActivity(), MapaActivity_lib.class);
                _intent.putExtra("labelClicada", labelClicada);
                startActivityForResult(_intent, 0);
            }
        });

        botaoEnviarSolicitacao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the soft keyboard before validation, so any toast or next screen is not
                // covered by it.
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                if (validarCampos()) {
                    // Until the checklist-version callbacks have loaded _listaCheckList, it is
                    // asked for again and nothing is sent.
                    if (_listaCheckList == null) {
                        listarUltimaVersao();
                        return;
                    }
                    List<ClassePerguntasDTO> _listaCollection = new ArrayList<>();
                    // A checklist question applies only when it lists both the selected vehicle
                    // type and the selected service code.
                    for (int i = 0; i < _listaCheckList.size(); i++) {
                        if (_listaCheckList.get(i).getTiposVeiculo().contains(_tipoVeiculoSelecionado) && _listaCheckList.get(i).getServicos().contains(_codServicoSelecionado)) {
                            _listaCollection.add(_listaCheckList.get(i));
                        }
                    }
                    // If any question applies, the checklist screen is opened and the request is
                    // sent later from onActivityResult (result code 2). With no matching questions
                    // the request is sent right away, with no checklist answers.
                    if (_listaCollection.size() > 0) {
                        Intent _intent = new Intent(getActivity(), AssistenciaCheckList_lib.class);
                        _intent.putExtra("WebAssist_Checklist", gson.toJson(_listaCollection));
                        startActivityForResult(_intent, 0);
                    } else {
                        _checklistRespondido = new ArrayList<>();
                        enviarAssistencia24h();
                    }
                }
            }
        });

        // Shows the configured assistance phone; the call button below dials the same number.
        txtTelefoneAssistencia.setText(_configuracaoWebAssist.getTelefoneAssistencia1());

        botaoLigarAssistencia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in, so no call
                // permission is needed and the user still places the call.
                Intent _intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + _configuracaoWebAssist.getTelefoneAssistencia1()));
                startActivity(_intent);
            }
        });

        // Avaliando se a opcao matar Activitys esta ativada (opcao so vem ativa quando esta no DEV do Android)
        matarActivitys = Settings.Global.getInt(getActivity().getContentResolver(), Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0);
        // When the setting is on, nothing is loaded and only the dialog pointing to developer
        // settings is shown. The map and checklist screens hand their results back to this
        // fragment's in-memory fields, which would not survive that setting. When it is off, the
        // three initial loads run; their replies arrive independently on the bus.
        if (matarActivitys == 1) {
            desativarMatarActivitys();
        } else {
            // Buscando a ultima versao do checklist
            listarUltimaVersao();
            listarTipoEvento();
            carregarSpinnerPlacas();
        }
        return view1;
    }

    // Sequencia de metodos Consultar data checklist -> Consultar checklist
    private void listarUltimaVersao() {
        // First step of the checklist chain. The reply arrives in retornoUltimaVersaoChecklist,
        // which may in turn call listarChecklist.
        progress.show();
        _repositorioWebAssist.listarUltimaVersaoComLogin(_configuracaoWebAssist.getLoginWebAssist(), _configuracaoWebAssist.getSenhaWebAssit());
    }

    /**
     * Handles the checklist-version reply. A non-null event error is a transport failure.
     * Otherwise, success needs codRetorno 1 and an empty server message, and any other reply shows
     * the server's message. If atualizarDadosCheckList reports a different date, the full
     * checklist is fetched from the server. If not, the locally stored checklist is used directly.
     * Any parse failure, for example a missing "result" object, falls to the generic toast.
     */
    @Subscribe
    public void retornoUltimaVersaoChecklist(DataCheckListEvento event) {
        progress.dismiss();
        try {
            if (event.mensagemErro == null) {
                String _mensagem = event.retornoDataChecklist.get("mensagemErro").getAsString();
                if (event.retornoDataChecklist.get("codRetorno").getAsInt() == 1 && _mensagem.equals("")) {
                    _dataChecklistServidor = event.retornoDataChecklist.get("result").getAsJsonObject().get("dataUltimaVersao").getAsString();
                    boolean dataEstaDiferente = _webAssistUtils.atualizarDadosCheckList(_dataChecklistServidor);
                    if (dataEstaDiferente) {
                        listarChecklist();
                    } else {
                        _listaCheckList = _webAssistUtils.consultarCheckList();
                    }
                } else {
                    Toast.makeText(_context, _mensagem, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(_context, event.mensagemErro, Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            Toast.makeText(_context, "Falha ao consultar data do último Checklist. Favor contactar a Associação!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Requests the full checklist; the reply is handled by listarCheckList(CheckListEvento). No
     * progress dialog is shown for this request.
     */
    public void listarChecklist() {
        _repositorioWebAssist.listarChecklist(_configuracaoWebAssist.getLoginWebAssist(), _configuracaoWebAssist.getSenhaWebAssit());
    }

    /**
     * Handles the full-checklist reply with the same success rule as the version reply. The
     * questions are parsed into _listaCheckList, and the raw JSON array and the server date are
     * then saved locally. The next launch can then compare dates and skip this download.
     */
    @Subscribe
    public void listarCheckList(CheckListEvento event) {
        progress.dismiss();
        try {
            if (event.mensagemErro == null) {
                String _mensagem = event.retornoChecklist.get("mensagemErro").getAsString();
                if (event.retornoChecklist.get("codRetorno").getAsInt() == 1 && _mensagem.equals("")) {
                    JsonArray listaCheckList = event.retornoChecklist.get("result").getAsJsonObject().get("perguntas").getAsJsonArray();
                    // Arrays.asList gives a fixed-size list, which is fine here because the list
                    // is only read by the send button's filter.
                    _listaCheckList = Arrays.asList(gson.fromJson(listaCheckList, ClassePerguntasDTO[].class));

                    _webAssistUtils.gravarCheckList(listaCheckList);
                    _webAssistUtils.gravarDataUltimoCheckList(_dataChecklistServidor);
                } else {
                    Toast.makeText(_context, _mensagem, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(_context, event.mensagemErro, Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            Toast.makeText(_context, "Falha ao consultar Checklist. Favor contactar a Associação!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Loads the event types once at start. The reply fills _listaTipoEvento and rebuilds the event
     * spinner.
     */
    public void listarTipoEvento() {
        progress.show();
        _repositorioWebAssist.listarTipoEvento(_configuracaoWebAssist.getLoginWebAssist(), _configuracaoWebAssist.getSenhaWebAssit());
    }

    /**
     * On success, parses the "eventos" array and rebuilds the event spinner. Its placeholder plus
     * one entry per event type keeps positions aligned with list indexes plus one.
     */
    @Subscribe
    public void listarTipoEvento(TipoEventoEvento event) {
        progress.dismiss();
        try {
            if (event.mensagemErro == null) {
                String _mensagem = event.retornoTipoEvento.get("mensagemErro").getAsString();
                if (event.retornoTipoEvento.get("codRetorno").getAsInt() == 1 && _mensagem.equals("")) {
                    JsonObject _resultadoAtendimento = event.retornoTipoEvento.get("result").getAsJsonObject();
                    _listaTipoEvento = Arrays.asList(gson.fromJson(_resultadoAtendimento.get("eventos"), ClasseTipoEventoDTO[].class));
                    carregarSpinnerTipoEvento();
                } else {
                    Toast.makeText(_context, _mensagem, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(_context, event.mensagemErro, Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            Toast.makeText(_context, "Falha no aplicativo. Favor contactar a Associação!", Toast.LENGTH_LONG).show();
        }
    }

    // Listar Servicos Desejados
    public void listarServicosDesejados(String cpf, String chassi, String tipoEventoId) {
        // Asks for the services allowed for this CPF, chassis and event type. The reply is handled
        // by the ServicosDesejadosEvento overload.
        progress.show();
        _repositorioWebAssist.listarServicos(_configuracaoWebAssist.getLoginWebAssist(), _configuracaoWebAssist.getSenhaWebAssit(), chassi, cpf, tipoEventoId);
    }

    /**
     * On success, fills _listaServicoDesejado from the "servicos" array and rebuilds the service
     * spinner. On any failure the event spinner goes back to its placeholder, and its listener
     * clears the event and service codes. The user must then pick the event again.
     */
    @Subscribe
    public void listarServicosDesejados(ServicosDesejadosEvento event) {
        progress.dismiss();
        try {
            if (event.mensagemErro == null) {
                String _mensagem = event.retornoServicosDesejados.get("mensagemErro").getAsString();
                if (event.retornoServicosDesejados.get("codRetorno").getAsInt() == 1 && _mensagem.equals("")) {
                    JsonObject _resultadoAtendimento = event.retornoServicosDesejados.get("result").getAsJsonObject();
                    _listaServicoDesejado = Arrays.asList(gson.fromJson(_resultadoAtendimento.get("servicos"), ClasseServicoDesejadoDTO[].class));
                    carregarSpinnerServicos();
                } else {
                    Toast.makeText(_context, _mensagem, Toast.LENGTH_LONG).show();
                    // Resetting to position 0 runs the event listener's else branch, which empties
                    // the event code and description.
                    spinnerTipoEvento.setSelection(0);
                }
            } else {
                Toast.makeText(_context, event.mensagemErro, Toast.LENGTH_LONG).show();
                spinnerTipoEvento.setSelection(0);
            }
        } catch (Exception ex) {
            Toast.makeText(_context, "Falha no aplicativo. Favor contactar a Associação!", Toast.LENGTH_LONG).show();
            spinnerTipoEvento.setSelection(0);
        }
    }

    // Consultar o tipo do veiculo selecionado
    public void consultarTipoVeiculo() {
        // Uses _chassiVeiculo and _cpfAssociado as set by the plate listener just before this
        // call. The reply sets the vehicle type used by the checklist filter.
        progress.show();
        _repositorioWebAssist.consultarTipoVeiculoComLogin(_configuracaoWebAssist.getLoginWebAssist(), _configuracaoWebAssist.getSenhaWebAssit(), _chassiVeiculo, _cpfAssociado);
    }

    /**
     * On success, reads result.veiculo.idTipoVeiculo into _tipoVeiculoSelecionado. On failure the
     * previous value is left in place.
     */
    @Subscribe
    public void consultarTipoVeiculo(TipoVeiculoEvento event) {
        progress.dismiss();
        try {
            if (event.mensagemErro == null) {
                String _mensagem = event.retornoTipoVeiculo.get("mensagemErro").getAsString();
                if (event.retornoTipoVeiculo.get("codRetorno").getAsInt() == 1 && _mensagem.equals("")) {
                    _tipoVeiculoSelecionado = event.retornoTipoVeiculo.get("result").getAsJsonObject().get("veiculo").getAsJsonObject().get("idTipoVeiculo").getAsString();
                } else {
                    Toast.makeText(_context, _mensagem, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(_context, event.mensagemErro, Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            Toast.makeText(_context, "Falha no aplicativo. Favor contactar a Associação!", Toast.LENGTH_LONG).show();
        }
    }

    // Carregando o spinner de placas com as informacoes do associado e veiculo
    private void carregarSpinnerPlacas() {
        // Position 0 is the placeholder, so plate i of the associate's vehicle list sits at
        // spinner position i + 1.
        List<String> listaPlacas = new ArrayList<>();
        listaPlacas.add("Selecione uma placa...");
        // Parses the associate from the JSON string in the configuration. The vehicle list read
        // here is the one the listener below indexes into.
        _associado = gson.fromJson(_configuracaoWebAssist.getDadosAssociado(), ClasseAssociadoDTO.class);

        if (_associado.getListaVeiculos() != null) {
            for (int i = 0; i < _associado.getListaVeiculos().size(); i++) {
                listaPlacas.add(_associado.getListaVeiculos().get(i).getPlaca());
            }
        }

        // Only the placeholder means the associate has no vehicles. The adapter is then not set
        // and the user is told to log in again, but the listener is still attached.
        if (listaPlacas.size() > 1) {
            adapterListaSimples_lib dataAdapter = new adapterListaSimples_lib(getActivity().getBaseContext(), listaPlacas);
            spinnerPlacas.setAdapter(dataAdapter);
        } else {
            Toast.makeText(_context, "Ocorreu uma falha ao buscar suas informações. Efetue um novo LOGIN para continuar.", Toast.LENGTH_LONG).show();
        }

        // Every plate change first resets the event and service spinners, so a service chosen for
        // one vehicle cannot carry over to another. Event types are kept, and services are
        // cleared.
        spinnerPlacas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Limpar os dados do evento e tambem do servico
                _listaServicoDesejado = new ArrayList<>();
                // Rebuilding the adapter puts the event spinner back on its placeholder. Its list
                // of event types is kept because _listaTipoEvento is not cleared.
                carregarSpinnerTipoEvento();
                carregarSpinnerServicos();

                if (position > 0) {
                    // Maps the spinner position to the vehicle list, for example position 2 ->
                    // vehicle index 1.
                    ClasseVeiculoDTO _veiculo = _associado.getListaVeiculos().get(position - 1);

                    // Only vehicles whose situacao is exactly "ATIVO" are accepted. Any other
                    // value resets the plate spinner to the placeholder and clears the CPF,
                    // chassis, plate and vehicle.
                    if (_veiculo.getSituacao().equals("ATIVO")) {
                        campoCPF.setText(_associado.getCpf());
                        _cpfAssociado = _associado.getCpf();

                        // With no main phone, the DTO's phone is set to an empty string and the
                        // phone field keeps its current text. Otherwise the main and commercial
                        // phones are shown together, separated by a space.
                        if (_associado.getTelefone() == null) {
                            _associado.setTelefone("");
                        } else {
                            String tel = String.format(_associado.getTelefone() + " " + _associado.getTelefone_comercial());
                            campoTelefone.setText(tel);
                        }

                        if (_associado.getTelefone_celular() != null) {
                            campoCelular.setText(_associado.getTelefone_celular());
                        } else {
                            campoCelular.setText("");
                        }

                        // Chassis, plate and selected vehicle are set only when the brand is
                        // present. validarCampos checks _placa, and enviarAssistencia24h reads the
                        // chassis from _veiculoSelecionado.
                        if (_veiculo.getMarca() == null) {
                            Toast.makeText(_context, "Veículo não encontrado. Favor contactar a assistência.", Toast.LENGTH_SHORT).show();
                            campoVeiculo.setText("Veiculo não encontrado");
                            campoModelo.setText("Modelo não encontrado");
                        } else {
                            campoVeiculo.setText(String.format(_veiculo.getMarca()));
                            campoModelo.setText(String.format(_veiculo.getModelo()));

                            // The chassis is used by consultarTipoVeiculo just below and by the
                            // service lookup in the event listener.
                            _chassiVeiculo = _veiculo.getChassi();
                            _placa = _veiculo.getPlaca();
                            _veiculoSelecionado = _veiculo;
                        }

                        if (_associado.getTelefone_celular() != null) {
                            txtTelefoneContatoLocal.setText(_associado.getTelefone_celular());
                        }

                        // Asks the server for this vehicle's type. The reply is needed before
                        // sending, because the checklist filter matches questions against it.
                        consultarTipoVeiculo();

                    } else {
                        // The error toast uses getContext(), while the other messages use
                        // _context; both refer to this fragment's host.
                        Toast.makeText(getContext(), "Veículo selecionado deve estar ATIVO!!", Toast.LENGTH_LONG).show();
                        spinnerPlacas.setSelection(0);
                        campoCPF.setText("---");
                        campoTelefone.setText("---");
                        campoVeiculo.setText("---");

                        _chassiVeiculo = "";
                        _placa = null;
                        _cpfAssociado = "";
                        _veiculoSelecionado = null;
                    }
                } else {
                    campoCPF.setText("---");
                    _cpfAssociado = "";
                    campoTelefone.setText("---");
                    campoVeiculo.setText("---");

                    _chassiVeiculo = "";
                    _placa = null;
                    _veiculoSelecionado = null;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    // Carregando o spinner com os tipos de evento
    private void carregarSpinnerTipoEvento() {
        // Placeholder at position 0; event type i is at position i + 1.
        List<String> listaTipoEvento = new ArrayList<>();
        listaTipoEvento.add("Selecione...");

        for (int i = 0; i < _listaTipoEvento.size(); i++) {
            listaTipoEvento.add(_listaTipoEvento.get(i).getDescricao());
        }

        // criando adptador
        adapterListaSimples_lib dataAdapter = new adapterListaSimples_lib(getActivity().getBaseContext(), listaTipoEvento);
        // vinculando o adptador com a view
        spinnerTipoEvento.setAdapter(dataAdapter);

        // Choosing an event clears the services and the chosen service. A service list then always
        // belongs to the current event.
        spinnerTipoEvento.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // limpar os dados de servicos que sao atualizados a partir do seu evento
                _listaServicoDesejado = new ArrayList<>();
                carregarSpinnerServicos();

                _codServicoSelecionado = "";
                _servicoSelecionado = "";

                if (position > 0) {
                    // For example, position 1 -> _listaTipoEvento.get(0), whose id becomes the
                    // event code sent with the request.
                    _codTipoEventoSelecionado = _listaTipoEvento.get(position - 1).getId();
                    _tipoEventoSelecionado = _listaTipoEvento.get(position - 1).getDescricao();

                    // Services can only be asked for after a plate has set both CPF and chassis.
                    // Otherwise the event choice is undone and the user is told to pick a plate
                    // first.
                    if (!_cpfAssociado.isEmpty() && !_chassiVeiculo.isEmpty()) {
                        listarServicosDesejados(_associado.getCpf(), _veiculoSelecionado.getChassi(), _codTipoEventoSelecionado);
                    } else {
                        Toast.makeText(getContext(), "Favor selecionar a placa do veículo!", Toast.LENGTH_LONG).show();
                        spinnerTipoEvento.setSelection(0);

                        _codTipoEventoSelecionado = "";
                        _tipoEventoSelecionado = "";
                    }
                } else {
                    _codTipoEventoSelecionado = "";
                    _tipoEventoSelecionado = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    // Carregando o spinner com os servicos desejados
    private void carregarSpinnerServicos() {
        // Placeholder at position 0; service i is at position i + 1. The listener below maps back
        // with position - 1.
        List<String> listaTipoServicos = new ArrayList<>();
        listaTipoServicos.add("Selecione...");

        for (int i = 0; i < _listaServicoDesejado.size(); i++) {
            listaTipoServicos.add(_listaServicoDesejado.get(i).getDescricao());
        }

        // criando adptador
        adapterListaSimples_lib dataAdapter = new adapterListaSimples_lib(getActivity().getBaseContext(), listaTipoServicos);
        // vinculando o adptador com a view
        spinnerServicos.setAdapter(dataAdapter);
        // Sets the service code and description from the chosen entry, or empties them on the
        // placeholder. An empty code is what validarCampos rejects.
        spinnerServicos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position > 0) {
                    // Warns only when both the event code and the current service code are empty;
                    // any other case takes the service at position - 1.
                    if (_codTipoEventoSelecionado.isEmpty() && _codServicoSelecionado.equals("")) {
                        Toast.makeText(getContext(), "Favor selecionar o campo Evento!", Toast.LENGTH_LONG).show();
                    } else {
                        _codServicoSelecionado = _listaServicoDesejado.get(position - 1).getId();
                        _servicoSelecionado = _listaServicoDesejado.get(position - 1).getDescricao();
                    }
                } else {
                    _codServicoSelecionado = "";
                    _servicoSelecionado = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure with a toast for that
     * field. For example, with a phone and plate set but no service, the service message is shown
     * and false is returned. All checks must pass before the send button looks at the checklist.
     */
    public boolean validarCampos() {
        if (TextUtils.isEmpty(txtTelefoneContatoLocal.getText().toString()) || txtTelefoneContatoLocal.getText() == null) {
            Toast.makeText(_context, "Favor informar um telefone para contato no local.", Toast.LENGTH_LONG).show();
            return false;
        }

        if (_placa == null) {
            Toast.makeText(_context, "Favor selecionar a PLACA do seu veículo.", Toast.LENGTH_LONG).show();
            return false;
        }

        if (_cpfAssociado == null) {
            Toast.makeText(_context, "Dados do associado não foram preenchidos (CPF).", Toast.LENGTH_LONG).show();
            return false;
        }

        if (_codTipoEventoSelecionado == null) {
            Toast.makeText(_context, "Favor selecionar o Tipo de Evento.", Toast.LENGTH_LONG).show();
            return false;
        }

        // Catches both a service that was never chosen (null) and one cleared by a listener (empty
        // string).
        if (_codServicoSelecionado == null || _codServicoSelecionado.isEmpty() || _codServicoSelecionado.equals("")) {
            Toast.makeText(_context, "Favor selecionar o Serviço Desejado.", Toast.LENGTH_LONG).show();
            return false;
        }

        if (_enderecoOrigemSelecionado == null) {
            Toast.makeText(_context, "Favor selecionar o Endereço de Origem.", Toast.LENGTH_LONG).show();
            return false;
        }

        if (_enderecoDestinoSelecionado == null) {
            Toast.makeText(_context, "Favor selecionar o Endereço de Destino.", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Builds the request DTO from the selected fields and the two chosen addresses, then posts it
     * as JSON. The reply comes back as NovoAtendimentoEvento. Called either directly from the send
     * button or from onActivityResult after the checklist screen. Any exception while building,
     * for example a null selected vehicle, shows a toast and sends nothing.
     */
    public void enviarAssistencia24h() {
        try {
            // The associate is parsed again from the configuration rather than reusing _associado,
            // so the name and phones come straight from the stored JSON.
            ClasseAssociadoDTO _associadoAssistencia = gson.fromJson(_configuracaoWebAssist.getDadosAssociado(), ClasseAssociadoDTO.class);

            ClasseAssistenciaWebAssistDTO _assistenciaWebAssist = new ClasseAssistenciaWebAssistDTO();
            _assistenciaWebAssist.setChassi(_veiculoSelecionado.getChassi());
            _assistenciaWebAssist.setDocumento(_cpfAssociado);
            _assistenciaWebAssist.setServico(_codServicoSelecionado);
            _assistenciaWebAssist.setTipoEvento(_codTipoEventoSelecionado);
            _assistenciaWebAssist.setObservacao("");
            _assistenciaWebAssist.setSolicitante(_associadoAssistencia.getNome());
            // Phone order is the local contact typed by the user first, then mobile, auxiliary
            // mobile, main and commercial phones from the associate data.
            _assistenciaWebAssist.setTelefones(new ArrayList<>(Arrays.asList(txtTelefoneContatoLocal.getText().toString(), _associadoAssistencia.getCelular(), _associadoAssistencia.getCelular_aux(), _associadoAssistencia.getTelefone(), _associadoAssistencia.getTelefone_comercial())));
            // Holds the checklist answers received with result code 2. If no checklist was needed,
            // it is an empty list.
            _assistenciaWebAssist.setChecklists(_checklistRespondido);

            // The address copied into the request takes the reference typed in the form, not the
            // map result's reference. Other fields come from the map result.
            ClasseEnderecoDTO _enderecoOrigem = new ClasseEnderecoDTO();
            _enderecoOrigem.setLogradouro(_enderecoOrigemSelecionado.getLogradouro());
            _enderecoOrigem.setNumero(_enderecoOrigemSelecionado.getNumero());
            _enderecoOrigem.setBairro(_enderecoOrigemSelecionado.getBairro());
            _enderecoOrigem.setCidade(_enderecoOrigemSelecionado.getCidade());
            _enderecoOrigem.setUf(_enderecoOrigemSelecionado.getUf());
            _enderecoOrigem.setReferencia(referenciaOrigemTxt.getText().toString());
            _enderecoOrigem.setCep(_enderecoOrigemSelecionado.getCep());
            _enderecoOrigem.setLat(_enderecoOrigemSelecionado.getLat());
            _enderecoOrigem.setLng(_enderecoOrigemSelecionado.getLng());

            ClasseEnderecoDTO _enderecoDestino = new ClasseEnderecoDTO();
            _enderecoDestino.setLogradouro(_enderecoDestinoSelecionado.getLogradouro());
            _enderecoDestino.setNumero(_enderecoDestinoSelecionado.getNumero());
            _enderecoDestino.setBairro(_enderecoDestinoSelecionado.getBairro());
            _enderecoDestino.setCidade(_enderecoDestinoSelecionado.getCidade());
            _enderecoDestino.setUf(_enderecoDestinoSelecionado.getUf());
            _enderecoDestino.setReferencia(referenciaDestinoTxt.getText().toString());
            _enderecoDestino.setCep(_enderecoDestinoSelecionado.getCep());
            _enderecoDestino.setLat(_enderecoDestinoSelecionado.getLat());
            _enderecoDestino.setLng(_enderecoDestinoSelecionado.getLng());

            ClasseEnderecoAuxDTO _enderecoAux = new ClasseEnderecoAuxDTO();
            _enderecoAux.setOrigem(_enderecoOrigem);
            _enderecoAux.setDestino(_enderecoDestino);
            _assistenciaWebAssist.setEnderecos(_enderecoAux);

            // The progress dialog is shown after the call is made; the reply handler dismisses it.
            _repositorioWebAssist.novoAtendimentoComLogin(_configuracaoWebAssist.getLoginWebAssist(), _configuracaoWebAssist.getSenhaWebAssit(), gson.toJson(_assistenciaWebAssist));
            progress.show();
        } catch (Exception e) {
            Toast.makeText(_context, "Falha ao enviar Assistência. Se o problema persistir, favor entrar em contato com a Associação.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Handles the send reply with the same success rule as the other callbacks. On success, the
     * dialog shows the protocol, plus the assistance message when it is not empty.
     */
    @Subscribe
    public void enviarAssistencia24h(NovoAtendimentoEvento event) {
        progress.dismiss();
        try {
            if (event.mensagemErro == null) {
                String _mensagem = event.retornoNovoAtendimento.get("mensagemErro").getAsString();
                if (event.retornoNovoAtendimento.get("codRetorno").getAsInt() == 1 && _mensagem.equals("")) {
                    JsonObject _resultadoAtendimento = event.retornoNovoAtendimento.get("result").getAsJsonObject();
                    ClasseNovoAtendimentoDTO _retornoAtendimento = gson.fromJson(_resultadoAtendimento.get("atendimento"), ClasseNovoAtendimentoDTO.class);

                    String textoMensagem = "Protocolo: " + _retornoAtendimento.getProtocolo();
                    // Throws if the message is null; the outer catch then shows the generic
                    // failure toast instead of the dialog.
                    if (!_retornoAtendimento.getMensagemAssistencia().equals("")) {
                        textoMensagem += "\nMensagem: " + _retornoAtendimento.getMensagemAssistencia();
                    }

                    try {
                        // Impediments are appended only when they form a non-empty JSON array. A
                        // failed cast or a null value is caught here, so the protocol dialog still
                        // appears.
                        if (!_retornoAtendimento.getImpedimentos().isJsonNull() && ((JsonArray) _retornoAtendimento.getImpedimentos()).size() > 0) {
                            textoMensagem += "\nImpedimentos: " + _retornoAtendimento.getImpedimentos();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // The form is cleared and the host switches page only when the user presses
                    // Ok, not when the reply arrives.
                    new AlertDialog.Builder(_context).setTitle("Assistência").setMessage(textoMensagem).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            limparTela();
                            novoAtendimentoListiner.alterarPagina();
                        }
                    }).show();
                } else {
                    Toast.makeText(_context, _mensagem, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(_context, event.mensagemErro, Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            Toast.makeText(_context, "Falha no aplicativo. Favor contactar a Associação!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Resets the plate spinner, event spinner, vehicle fields, reference fields, chosen addresses
     * and their labels, and contact phone. Any exception is swallowed so the success dialog can still close.
     */
    @SuppressLint("SetTextI18n")
    private void limparTela() {
        try {
            _listaServicoDesejado = new ArrayList<>();
            // With the service list emptied first, rebuilding the event spinner puts it on its
            // placeholder. Its listener then also rebuilds an empty service spinner.
            carregarSpinnerTipoEvento();

            spinnerPlacas.setSelection(0);
            campoCPF.setText("---");
            campoTelefone.setText("---");
            campoVeiculo.setText("---");

            _chassiVeiculo = "";
            _placa = null;
            _cpfAssociado = "";
            _veiculoSelecionado = null;
            _enderecoOrigemSelecionado = null;
            _enderecoDestinoSelecionado = null;
            referenciaOrigemTxt.setText("");
            referenciaDestinoTxt.setText("");
            enderecoOrigemTxt.setText("Selecione no mapa a sua localizacao");
            enderecoDestinoTxt.setText("Selecione no mapa a sua localizacao");
            txtTelefoneContatoLocal.setText("");
        } catch (Exception ex) {
        }
    }

    /**
     * The map and checklist screens are both started with request code 0, so the result code is
     * what tells them apart. A result with the "endereco" extra fills an address, and one with
     * "CheckList_Respondido" resumes the send. Any other result code is ignored.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The address extra is read with toString and parsed as JSON into ClasseEnderecoDTO. The
        // label shows street, number, district, city/state and CEP.
        if (resultCode == 1) {
            if (labelClicada == 1) {
                _enderecoOrigemSelecionado = gson.fromJson(data.getSerializableExtra("endereco").toString(), ClasseEnderecoDTO.class);

                // The latitude and longitude fields are only written here; the request itself
                // reads coordinates from the address object.
                _latitudeOrigem = _enderecoOrigemSelecionado.getLat();
                _longitudeOrigem = _enderecoOrigemSelecionado.getLng();

                enderecoOrigemTxt.setText(_enderecoOrigemSelecionado.getLogradouro() + ", " + _enderecoOrigemSelecionado.getNumero() +
                        " - " + _enderecoOrigemSelecionado.getBairro() +
                        " - " + _enderecoOrigemSelecionado.getCidade() + "/" + _enderecoOrigemSelecionado.getUf() +
                        " - CEP: " + _enderecoOrigemSelecionado.getCep());
            } else if (labelClicada == 2) {
                _enderecoDestinoSelecionado = gson.fromJson(data.getSerializableExtra("endereco").toString(), ClasseEnderecoDTO.class);
                _latitudeDestino = _enderecoDestinoSelecionado.getLat();
                _longitudeDestino = _enderecoDestinoSelecionado.getLng();

                enderecoDestinoTxt.setText(_enderecoDestinoSelecionado.getLogradouro() + ", " + _enderecoDestinoSelecionado.getNumero() +
                        " - " + _enderecoDestinoSelecionado.getBairro() +
                        " - " + _enderecoDestinoSelecionado.getCidade() + "/" + _enderecoDestinoSelecionado.getUf() +
                        " - CEP: " + _enderecoDestinoSelecionado.getCep());
            }
        } else if (resultCode == 2) {
            // Parses the answered checklist and sends right away. Validation already passed before
            // the checklist screen opened, so it is not repeated.
            _checklistRespondido = Arrays.asList(gson.fromJson(data.getSerializableExtra("CheckList_Respondido").toString(), ClasseRespostaCheckListDTO[].class));
            enviarAssistencia24h();
        }
    }

    /**
     * Shows a dialog whose only button opens the developer settings, where the finish-activities
     * option can be turned off.
     */
    public void desativarMatarActivitys() {
        android.app.AlertDialog.Builder _alerta = new android.app.AlertDialog.Builder(_context).setTitle("Alerta").setMessage("Para usar esta funcionalidade é necessário desmarcar a seguinte opção: Não manter atividades.").setPositiveButton("Ir as Configurações", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent abrirConfig = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
                startActivityForResult(abrirConfig, 0);
            }
        });
        _alerta.show();
    }

    /**
     * Subscribing here and unsubscribing in onStop means replies are delivered only while the
     * fragment is started. A reply posted while it is stopped does not reach these handlers.
     */
    @Override
    public void onStart() {
        super.onStart();
        BusProvider.getInstance().register(this);
    }

    /**
     * Unregistering pairs with the register in onStart, so the bus keeps no reference to a stopped
     * fragment.
     */
    @Override
    public void onStop() {
        super.onStop();
        BusProvider.getInstance().unregister(this);
    }
}
