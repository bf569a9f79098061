package br.com.norvolin.modulowebassist.objetoDominio;

/**
 * A situation a request can be in.
 */
public class ClasseSituacaoAtendimento {
    private String id;
    private String descricao;

    public String getId() {
        return id;
    }

    public String getDescricao() {
        return descricao;
    }
}
