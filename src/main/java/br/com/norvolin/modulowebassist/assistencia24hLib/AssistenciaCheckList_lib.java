/*
 * Walks the user through a checklist received as JSON in the Intent and returns the answers as
 * JSON to the caller. Each question appears either as free text or as a spinner of its answers
 * headed by a placeholder. proximaPergunta shows top-level questions by index, and
 * proximaSubPergunta shows child questions unlocked by a chosen answer. botaoProximoClick
 * validates and records an answer, queues the chosen answer's children ahead of those already
 * pending, then moves to the next child or top-level question, or finishes with result code 2. The
 * current question, its answers, the selection, the index and the pending list are shared by these
 * methods.
 */
package br.com.norvolin.modulowebassist.assistencia24hLib;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import br.com.norvolin.modulowebassist.R;
import br.com.norvolin.modulowebassist.adapters.adapterListaSimples_lib;
import br.com.norvolin.modulowebassist.objetoDominio.ClassePerguntasDTO;
import br.com.norvolin.modulowebassist.objetoDominio.ClasseRespostaCheckListDTO;
import br.com.norvolin.modulowebassist.objetoDominio.ClasseRespostaDTO;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AssistenciaCheckList_lib extends AppCompatActivity {

    ImageButton botaoVoltar;
    Gson gson;
    EditText txtRespostaDescritiva_lib;
    Spinner spinnerRespostaBoleana_lib;
    Button botaoProximaPergunta_lib;
    TextView txtTituloActivity;

    /**
     * Top-level questions parsed from the Intent; the list comes from Arrays.asList and is only
     * read here.
     */
    List<ClassePerguntasDTO> _listaChecklist;
    /**
     * Answers recorded so far, in the order they were confirmed; it is serialized as the activity
     * result.
     */
    List<ClasseRespostaCheckListDTO> _listaChecklistRespondido;
    /**
     * Answer options of the question on screen; spinner position p maps to index p - 1 here
     * because of the placeholder.
     */
    List<ClasseRespostaDTO> _respostasAtuais;
    /**
     * Answer picked in the spinner, or null while the placeholder is selected or the question is
     * free text.
     */
    ClasseRespostaDTO _respostaSelecionada;
    /**
     * Index into _listaChecklist of the current top-level question; it stays put while child
     * questions are being answered.
     */
    int _indicePerguntaAtual;
    int _totalPergunta;
    ClassePerguntasDTO _perguntaAtual;
    TextView txtPergunta_lib;
    // Child questions still to be asked, the next one first.
    List<ClassePerguntasDTO> _subPerguntasPendentes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_assistencia_check_list);

        gson = new Gson();

        if (getIntent().hasExtra("WebAssist_Checklist")) {
            // The extra holds the checklist as a JSON array, read back as text with toString
            // before Gson parses it into question objects.
            String listaChecklist = getIntent().getSerializableExtra("WebAssist_Checklist").toString();
            _listaChecklist = Arrays.asList(gson.fromJson(listaChecklist, ClassePerguntasDTO[].class));

            // Views are looked up only when the checklist extra exists; otherwise the activity
            // finishes without touching them.
            capturarComponentesDaTela();
            configurarTela();

        } else {

            Toast.makeText(this, "Falha ao obter CheckList", Toast.LENGTH_LONG).show();
            finish();
        }

    }

    private void capturarComponentesDaTela() {

        try {
            botaoVoltar = findViewById(R.id.botaoVoltar);
            txtPergunta_lib = findViewById(R.id.txtPergunta_lib);
            spinnerRespostaBoleana_lib = findViewById(R.id.txtRespostaBoleana_lib);
            txtRespostaDescritiva_lib = findViewById(R.id.txtRespostaDescritiva_lib);
            botaoProximaPergunta_lib = findViewById(R.id.botaoProximaPergunta_lib);
            txtTituloActivity = findViewById(R.id.txtTituloActivity);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void configurarTela() {

        try {
            txtTituloActivity.setText(getString(R.string.titulo_activity_assistencia24h_checklist));


            spinnerRespostaBoleana_lib.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Reset first, so that moving back to the placeholder clears a previous
                    // choice.
                    _respostaSelecionada = null;

                    // Position 0 is the "Selecione..." placeholder
                    if (position > 0) {
                        _respostaSelecionada = _respostasAtuais.get(position - 1);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // The index, the total and the answer list are set before the first question is shown,
            // since proximaPergunta and botaoProximoClick rely on them.
            _indicePerguntaAtual = 0;
            _totalPergunta = _listaChecklist.size();
            _listaChecklistRespondido = new ArrayList<>();

            // An empty checklist closes the screen at once; the button listeners below are still
            // attached while the activity finishes.
            if (_totalPergunta > 0) {
                proximaPergunta();
            } else {
                Toast.makeText(this, "Falha ao carregar perguntas. Tente novamente!", Toast.LENGTH_LONG).show();
                finish();
            }

            botaoProximaPergunta_lib.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Hides the soft keyboard left open by the free-text field before the answer
                    // is checked.
                    InputMethodManager imm = (InputMethodManager) getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    botaoProximoClick();
                }
            });

            botaoVoltar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Leaving asks for confirmation because no result is set, so the answers
                    // collected so far are not returned; only "Sim" finishes the activity.
                    AlertDialog.Builder _alerta = new AlertDialog.Builder(AssistenciaCheckList_lib.this)
                            .setTitle("Alerta")
                            .setMessage("O Checklist não foi concluído. Deseja realmente cancelar?")
                            .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    finish();
                                }
                            })
                            .setNegativeButton("Não", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            });

                    _alerta.show();
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void proximaPergunta() {

        try {

            // Reads the question at the current index, which botaoProximoClick advances before
            // calling; the question text gets a question mark appended.
            _perguntaAtual = _listaChecklist.get(_indicePerguntaAtual);
            _respostasAtuais = _perguntaAtual.getRespostas();

            txtPergunta_lib.setText(_perguntaAtual.getDescricao() + "?");

            // Both inputs are cleared, so the previous question's text or choice does not carry
            // over into validation.
            txtRespostaDescritiva_lib.setText("");
            spinnerRespostaBoleana_lib.setSelection(0);

            // The visible input tells botaoProximoClick what to validate; clearing
            // _respostaSelecionada for free text keeps an earlier choice's child questions from
            // attaching to this answer.
            if (_perguntaAtual.isRespostaDescritiva()) {

                txtRespostaDescritiva_lib.setVisibility(View.VISIBLE);
                spinnerRespostaBoleana_lib.setVisibility(View.GONE);
                _respostaSelecionada = null;
            } else {
                txtRespostaDescritiva_lib.setVisibility(View.GONE);
                spinnerRespostaBoleana_lib.setVisibility(View.VISIBLE);

                // The spinner list is the placeholder followed by each answer's description, in
                // the same order as _respostasAtuais.
                List<String> listaItensResposta = new ArrayList<>();
                listaItensResposta.add("Selecione...");

                for (int i = 0; i < _respostasAtuais.size(); i++) {
                    listaItensResposta.add(_respostasAtuais.get(i).getDescricao());
                }

                adapterListaSimples_lib adapter = new adapterListaSimples_lib(this, listaItensResposta);
                spinnerRespostaBoleana_lib.setAdapter(adapter);

            }
        } catch (Exception ex) {
            Toast.makeText(this, "Falha ao exibir checklist. Favor tentar novamente e se o problema persistir, contate a Associação. ", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Shows the next pending child question. _indicePerguntaAtual is not advanced, so once no
     * child question is pending, the flow continues with the next top-level question.
     */
    private void proximaSubPergunta() {

        try {
            // Takes the head of the pending list; remove(0) throws on an empty list, so the caller
            // checks its size first.
            _perguntaAtual = _subPerguntasPendentes.remove(0);
            _respostasAtuais = _perguntaAtual.getRespostas();

            // Unlike top-level questions, no question mark is appended here.
            txtPergunta_lib.setText(_perguntaAtual.getDescricao());

            txtRespostaDescritiva_lib.setText("");
            spinnerRespostaBoleana_lib.setSelection(0);

            if (_perguntaAtual.isRespostaDescritiva()) {

                txtRespostaDescritiva_lib.setVisibility(View.VISIBLE);
                spinnerRespostaBoleana_lib.setVisibility(View.GONE);
                _respostaSelecionada = null;
            } else {
                txtRespostaDescritiva_lib.setVisibility(View.GONE);
                spinnerRespostaBoleana_lib.setVisibility(View.VISIBLE);

                List<String> listaItensResposta = new ArrayList<>();
                listaItensResposta.add("Selecione...");

                for (int i = 0; i < _respostasAtuais.size(); i++) {
                    listaItensResposta.add(_respostasAtuais.get(i).getDescricao());
                }

                adapterListaSimples_lib adapter = new adapterListaSimples_lib(this, listaItensResposta);
                spinnerRespostaBoleana_lib.setAdapter(adapter);

            }
        } catch (Exception ex) {
            Toast.makeText(this, "Falha ao exibir checklist. Favor tentar novamente e se o problema persistir, contate a Associação. ", Toast.LENGTH_SHORT).show();
        }

    }

    private void botaoProximoClick() {

        try {
            // Blocks advancing while the visible input is unanswered: blank free text, or the
            // spinner still on "Selecione...", which getSelectedItem returns as that string.
            if (txtRespostaDescritiva_lib.getVisibility() == View.VISIBLE && txtRespostaDescritiva_lib.getText().toString().equals("")
                    || spinnerRespostaBoleana_lib.getVisibility() == View.VISIBLE && spinnerRespostaBoleana_lib.getSelectedItem().equals("Selecione...")) {
                Toast.makeText(this, "Favor preencher corretamente a resposta!", Toast.LENGTH_LONG).show();
            } else {

                ClasseRespostaCheckListDTO respostaCheck = new ClasseRespostaCheckListDTO();

                boolean impedeAcionamento = false;
                String instrucao = "";
                // The question id and the chosen answer id are stored as strings; a free-text
                // answer stores the typed text instead.
                respostaCheck.respostaDescritiva = _perguntaAtual.isRespostaDescritiva();
                respostaCheck.pergunta = String.valueOf(_perguntaAtual.getId());

                if (_perguntaAtual.isRespostaDescritiva()) {
                    respostaCheck.resposta = txtRespostaDescritiva_lib.getText().toString();
                } else {
                    respostaCheck.resposta = String.valueOf(_respostaSelecionada.getId());
                    impedeAcionamento = _respostaSelecionada.isImpedeAcionamento();
                    instrucao = _respostaSelecionada.getInstrucao();
                }

                // An answer that forbids the service only shows its instruction; nothing is
                // recorded, and the same question stays on screen so another answer can be chosen.
                if (impedeAcionamento) {
                    Toast.makeText(this, instrucao, Toast.LENGTH_LONG).show();
                } else {

                    // Otherwise a non-empty instruction is shown just as information, and the
                    // answer is recorded.
                    if (!instrucao.isEmpty()) {
                        Toast.makeText(this, instrucao, Toast.LENGTH_LONG).show();
                    }

                    _listaChecklistRespondido.add(respostaCheck);

                    // Free-text answers have no selected answer, so they add no child questions.
                    List<ClassePerguntasDTO> listaFilhaPergunta = (_respostaSelecionada != null) ? _respostaSelecionada.getPerguntas() : new ArrayList<>();
                    // The chosen answer's children come before the children still pending.
                    _subPerguntasPendentes.addAll(0, listaFilhaPergunta);

                    // For example, if answer A brings children C1 and C2 and C1's answer brings D,
                    // the pending list goes [C1, C2], then [C2] while C1 is shown, then [D, C2],
                    // so D is asked before C2.
                    if (_subPerguntasPendentes.size() > 0) {
                        proximaSubPergunta();
                    } else {

                        // With nothing pending, confirming at the last top-level index finishes
                        // the checklist; with 3 questions, confirming at index 2 ends it.
                        if (_indicePerguntaAtual >= (_totalPergunta - 1)) {

                            Toast.makeText(this, "Checklist finalizado!", Toast.LENGTH_SHORT).show();

                            Intent intent = new Intent();
                            // The caller receives the answers as a JSON array under
                            // "CheckList_Respondido", with result code 2.
                            intent.putExtra("CheckList_Respondido", gson.toJson(_listaChecklistRespondido));
                            setResult(2, intent);
                            finish();
                        } else {
                            _indicePerguntaAtual++;
                            proximaPergunta();
                        }
                    }
                }
            }

        } catch (Exception e) {

            // Any failure, such as a null selected answer or instruction, is logged and reported
            // by toast; answers recorded before the failure stay in the list.
            e.printStackTrace();
            Toast.makeText(this, "Falha ao gravar resposta. Favor tentar novamente e se o problema persistir, contate a Associação. ", Toast.LENGTH_SHORT).show();
        }
    }
}
