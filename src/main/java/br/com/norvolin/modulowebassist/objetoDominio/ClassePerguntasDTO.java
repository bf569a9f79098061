/*
 * A checklist question node. Each option in respostas can hold further questions, so questions and
 * options nest to any depth.
 */
package br.com.norvolin.modulowebassist.objetoDominio;

import java.util.List;

/**
 * A checklist question; it applies to the vehicle types and services whose ids it lists.
 */
public class ClassePerguntasDTO {
    private int id;
    private String descricao;
    /**
     * When true, the answer is free text: EnvioAssistenciaTest answers such questions in a text
     * field and sends them with respostaDescritiva true.
     */
    private boolean respostaDescritiva;
    private List<ClasseRespostaDTO> respostas;
    private List<String> tiposVeiculo;
    private List<String> servicos;

    public int getId() {
        return id;
    }

    public String getDescricao() {
        return descricao;
    }

    public boolean isRespostaDescritiva() {
        return respostaDescritiva;
    }

    public List<ClasseRespostaDTO> getRespostas() {
        return respostas;
    }

    public List<String> getTiposVeiculo() {
        return tiposVeiculo;
    }

    public List<String> getServicos() {
        return servicos;
    }
}
