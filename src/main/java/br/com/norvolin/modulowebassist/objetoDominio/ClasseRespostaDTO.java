/*
 * A read-only checklist option. Its perguntas link back to ClassePerguntasDTO, so the two types
 * together form a tree of questions and options.
 */
package br.com.norvolin.modulowebassist.objetoDominio;

import java.util.List;

/**
 * An option of a checklist question, with its follow-up questions.
 */
public class ClasseRespostaDTO {
    private int id;
    private String descricao;
    private boolean impedeAcionamento;
    private String instrucao;
    private List<ClassePerguntasDTO> perguntas;

    public int getId() {
        return id;
    }

    public String getDescricao() {
        return descricao;
    }

    public boolean isImpedeAcionamento() {
        return impedeAcionamento;
    }

    public String getInstrucao() {
        return instrucao;
    }

    public List<ClassePerguntasDTO> getPerguntas() {
        return perguntas;
    }
}
