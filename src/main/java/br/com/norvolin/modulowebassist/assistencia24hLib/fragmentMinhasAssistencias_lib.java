/*
 * Shows an associate's assistance history for one chosen vehicle. On view creation it parses the
 * associate data from the configuration, fills the plate spinner and requests the list of service
 * statuses. The search button then requests the attendances for the selected chassis and the
 * associate's CPF. Both answers arrive later as Otto bus events, handled by the two
 * retornoRepositorio overloads, which reach the fragment only while it is registered between
 * onResume and onPause. A search is only sent once the status list has loaded, and the grid
 * adapter receives that list together with the sorted history.
 */
package br.com.norvolin.modulowebassist.assistencia24hLib;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.norvolin.modulowebassist.R;
import br.com.norvolin.modulowebassist.adapters.adapterGridAssistencia24h_lib;
import br.com.norvolin.modulowebassist.adapters.adapterListaSimples_lib;
import br.com.norvolin.modulowebassist.objetoDominio.ClasseAssociadoDTO;
import br.com.norvolin.modulowebassist.objetoDominio.ClasseConfiguracaoWebAssist;
import br.com.norvolin.modulowebassist.objetoDominio.ClasseHistoricoAssistencia24h_lib;
import br.com.norvolin.modulowebassist.objetoDominio.ClasseSituacaoAtendimento;
import br.com.norvolin.modulowebassist.objetoDominio.ClasseVeiculoDTO;
import br.com.norvolin.modulowebassist.objetoDominio.Eventos.AtendimentoAssociadoEvento;
import br.com.norvolin.modulowebassist.objetoDominio.Eventos.SituacaoAtendimentoEvento;
import br.com.norvolin.modulowebassist.util.BusProvider;
import br.com.norvolin.modulowebassist.webAssistRepositorio.webAssistRepositorio;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class fragmentMinhasAssistencias_lib extends Fragment {

    RecyclerView _recyclerListaAssistencia24h;
    /**
     * Chassis of the selected active vehicle; it is null while the placeholder or an inactive
     * vehicle is selected, and the search refuses to run in that case.
     */
    String _chassi;
    String _documento;
    Spinner _txtPlacaVeiculo_lib;
    List<ClasseHistoricoAssistencia24h_lib> _listaHistorico;
    ClasseAssociadoDTO _dadosAssociado;
    Context _context;
    ProgressDialog _progress;
    webAssistRepositorio _repositorio;
    Button _botaoPesquisar_lib;
    ClasseConfiguracaoWebAssist _configuracaoWebAssist;
    TextView txtAviso;
    /**
     * Stays null until a status request succeeds; the search button checks it and requests it
     * again while it is still null.
     */
    List<ClasseSituacaoAtendimento> _listaSituacaoAtendimento;

    Gson gson;

    /**
     * The configuration is stored under the same key that onCreateView reads back, so both key
     * strings must match and the configuration must stay Serializable.
     */
    public static fragmentMinhasAssistencias_lib novaInstancia(ClasseConfiguracaoWebAssist configuracaoWebAssist) {
        fragmentMinhasAssistencias_lib fragmentMinhasAssistencias = new fragmentMinhasAssistencias_lib();
        Bundle b = new Bundle();
        b.putSerializable("ConfiguracaoWebAssist", configuracaoWebAssist);
        fragmentMinhasAssistencias.setArguments(b);
        return fragmentMinhasAssistencias;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_minhas_assistencias, container, false);

        Bundle bundle = getArguments();
        // The context comes from the container, so a null container would throw here, before the
        // try block starts.
        _context = container.getContext();
        gson = new Gson();
        _progress = new ProgressDialog(_context);
        _progress.setMessage("Carregando . . . ");
        _progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        // Any exception during setup is swallowed, and the view is returned with only the parts
        // wired before the failure.
        try {
            _recyclerListaAssistencia24h = view.findViewById(R.id.recyclerListaAssistencia24h);
            _recyclerListaAssistencia24h.setHasFixedSize(true);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(_context);
            mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            _recyclerListaAssistencia24h.setLayoutManager(mLayoutManager);
            // A missing arguments bundle or configuration throws here and lands in the empty catch
            // below.
            _configuracaoWebAssist = (ClasseConfiguracaoWebAssist) bundle.getSerializable("ConfiguracaoWebAssist");
            _repositorio = new webAssistRepositorio(_context, _configuracaoWebAssist.getLinkAssistencia24Horas());
            _txtPlacaVeiculo_lib = view.findViewById(R.id.txtPlacaVeiculo_lib);
            _botaoPesquisar_lib = view.findViewById(R.id.botaoPesquisar_lib);
            txtAviso = view.findViewById(R.id.txtAviso);

            //recuperando a lista de veiculos do cliente
            _dadosAssociado = gson.fromJson(_configuracaoWebAssist.getDadosAssociado(), ClasseAssociadoDTO.class);

            // Must run after _dadosAssociado is parsed, because the spinner is built from its
            // vehicle list.
            configurarSelecaoPlacas();

            // The progress dialog shown by this request stays up until the
            // SituacaoAtendimentoEvento handler dismisses it.
            consultarSituacoesAtendimento();

            _botaoPesquisar_lib.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Without the status list the search is not sent; the statuses are requested
                    // again instead.
                    if(_listaSituacaoAtendimento == null) {
                        Toast.makeText(_context,
                                "Nenhuma histórico de atendimento encontrado.", Toast.LENGTH_LONG).show();
                        consultarSituacoesAtendimento();
                    } else {
                        //faz a consulta caso o associado e veiculo sejam validos.
                        if (_chassi != null && !_chassi.isEmpty()) {

                            _progress.show();

                            // The CPF is read at click time, from the associate data parsed in
                            // onCreateView.
                            _documento = _dadosAssociado.getCpf();
                            // The answer comes back asynchronously as an
                            // AtendimentoAssociadoEvento, handled further below.
                            _repositorio.consultarAtendimentoAssociadoComLogin(_configuracaoWebAssist.getLoginWebAssist(), _configuracaoWebAssist.getSenhaWebAssit(), _chassi, _documento);
                        } else {
                            Toast.makeText(_context,
                                    "Favor selecionar a Placa do veiculo.", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });

        } catch (Exception e) {
        }
        return view;

    }

    void consultarSituacoesAtendimento(){
        _progress.show();
        _repositorio.listarSituacoesAtendimento(_configuracaoWebAssist.getLoginWebAssist(), _configuracaoWebAssist.getSenhaWebAssit());
    }

    //region Repositorio

    @Subscribe
    public void retornoRepositorio(SituacaoAtendimentoEvento reposServiceEvento) {
        try {

            _progress.dismiss();
            // A non-null mensagemErro on the event means the call itself failed; otherwise the
            // JSON body is inspected.
            if (reposServiceEvento.mensagemErro == null) {
                //pegando a mensagemErro da WebApi
                String mensagemErro = reposServiceEvento.retornoSituacaoAtendimento.get("mensagemErro").getAsString();
                //pegando o codigo de retorno da WebApi
                int codigoRetorno = reposServiceEvento.retornoSituacaoAtendimento.get("codRetorno").getAsInt();

                // Success needs both codRetorno 1 and an empty mensagemErro; for example,
                // codRetorno 1 with mensagemErro "x" only shows "x" in a toast.
                if (codigoRetorno == 1 && mensagemErro.equals("")) {
                    JsonObject result = reposServiceEvento.retornoSituacaoAtendimento.get("result").getAsJsonObject();

                    // Arrays.asList returns a fixed-size list backed by the parsed array.
                    _listaSituacaoAtendimento = Arrays.asList(gson.fromJson(result.get("situacoes"), ClasseSituacaoAtendimento[].class));
                } else {
                    //exibindo a mensagemErro de retorno da WebApi
                    Toast.makeText(getActivity().getBaseContext(), mensagemErro, Toast.LENGTH_SHORT).show();
                }
            } else {
                //se houver mensagemErro na comunicacao sera exibida por aqui
                Toast.makeText(getActivity().getBaseContext(), reposServiceEvento.mensagemErro, Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {
            // Also catches a missing or wrongly typed codRetorno, mensagemErro or result field in
            // the response.
            Toast.makeText(getActivity().getBaseContext(), "Uma falha foi detectada no aplicativo. Favor notificar a nossa equipe de desenvolvimento!", Toast.LENGTH_LONG).show();
        }
    }

    @Subscribe
    public void retornoRepositorio(AtendimentoAssociadoEvento reposServiceEvento) {
        try {

            _progress.dismiss();
            if (reposServiceEvento.mensagemErro == null) {
                //pegando a mensagemErro da WebApi
                String mensagemErro = reposServiceEvento.retornoAtendimentoAssociado.get("mensagemErro").getAsString();
                //pegando o codigo de retorno da WebApi
                int codigoRetorno = reposServiceEvento.retornoAtendimentoAssociado.get("codRetorno").getAsInt();

                // Same success rule as the status response: codRetorno 1 and an empty
                // mensagemErro.
                if (codigoRetorno == 1 && mensagemErro.equals("")) {
                    JsonObject result = reposServiceEvento.retornoAtendimentoAssociado.get("result").getAsJsonObject();

                    // The fixed-size list can still be sorted in place by montarLista, because
                    // sorting only replaces elements.
                    _listaHistorico = Arrays.asList(gson.fromJson(result.get("atendimentos"), ClasseHistoricoAssistencia24h_lib[].class));

                    // Passes the list held in the field, so _listaHistorico must be set before
                    // this call.
                    montarLista();
                } else {
                    //exibindo a mensagemErro de retorno da WebApi
                    Toast.makeText(getActivity().getBaseContext(), mensagemErro, Toast.LENGTH_SHORT).show();
                }
            } else {
                //se houver mensagemErro na comunicacao sera exibida por aqui
                Toast.makeText(getActivity().getBaseContext(), reposServiceEvento.mensagemErro, Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {
            Toast.makeText(getActivity().getBaseContext(), "Uma falha foi detectada no aplicativo. Favor notificar a nossa equipe de desenvolvimento!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Hides the empty-list notice, then either binds a new adapter over the sorted history or
     * clears the list and shows the notice again.
     */
    public void montarLista() {
        try {
            txtAviso.setVisibility(View.GONE);

            if (_listaHistorico.size() > 0) {

                // Sorts by the natural ordering of the history class, in place, so the field keeps
                // the sorted order.
                Collections.sort(_listaHistorico);

                // The adapter also receives the status list, which is loaded before any search is
                // sent.
                adapterGridAssistencia24h_lib adaperador = new adapterGridAssistencia24h_lib(_context, _recyclerListaAssistencia24h, _listaHistorico, _listaSituacaoAtendimento);
                _recyclerListaAssistencia24h.setAdapter(adaperador);
            } else {
                // Removes the adapter so results from an earlier search are not left on screen.
                _recyclerListaAssistencia24h.setAdapter(null);
                txtAviso.setVisibility(View.VISIBLE);
                Toast.makeText(getActivity().getBaseContext(), "Nenhum histórico encontrado.", Toast.LENGTH_SHORT).show();
            }
        }
        catch (Exception e) {
            // Errors here, such as a null history list, are only printed, and the screen keeps its
            // previous state.
            e.printStackTrace();
        }
    }

    //endregion

    private void configurarSelecaoPlacas(){
        List<String> listaPlacas = new ArrayList<>();
        // The placeholder sits at index 0, so spinner position p maps to vehicle index p - 1.
        listaPlacas.add("Selecione uma placa...");
        if(_dadosAssociado.getListaVeiculos() != null){
            for(int i = 0; i < _dadosAssociado.getListaVeiculos().size(); i++){
                listaPlacas.add(_dadosAssociado.getListaVeiculos().get(i).getPlaca());
            }
        }

        // A size above 1 means at least one vehicle was added; otherwise the spinner gets no
        // adapter and the user is asked to log in again.
        if(listaPlacas.size() > 1) {
            adapterListaSimples_lib adapterListaVeiculos = new adapterListaSimples_lib(_context, listaPlacas);
            _txtPlacaVeiculo_lib.setAdapter(adapterListaVeiculos);
        }else{
            Toast.makeText(_context,
                    "Ocorreu uma falha ao buscar suas informações. Efetue um novo LOGIN para continuar.", Toast.LENGTH_LONG).show();
        }

        _txtPlacaVeiculo_lib.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(position > 0){
                    // For example, position 2 selects vehicle index 1 in the associate's list.
                    ClasseVeiculoDTO _veiculoSelecionado = _dadosAssociado.getListaVeiculos().get(position - 1);
                    // Only an exact "ATIVO" status is accepted; any other status clears the
                    // chassis and returns the spinner to the placeholder.
                    if(_veiculoSelecionado.getSituacao().equals("ATIVO")) {
                        _chassi = _veiculoSelecionado.getChassi();
                    }else {
                        Toast.makeText(_context,
                                "Veículo selecionado encontra-se INATIVO!", Toast.LENGTH_LONG).show();
                        _txtPlacaVeiculo_lib.setSelection(0);
                        _chassi = null;
                    }
                }else{
                    // Choosing the placeholder clears the chassis, so the next search shows the
                    // plate warning.
                    _chassi = null;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onResume() {   // after a pause OR at startup
        super.onResume();
        // Registration makes both @Subscribe handlers receive repository events; events posted
        // while paused do not reach this fragment.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Every register in onResume is matched by this unregister, so the fragment is never
        // registered twice.
        BusProvider.getInstance().unregister(this);
    }
}
