package br.com.norvolin.modulowebassist.objetoDominio;

/**
 * A service offered for an event.
 */
public class ClasseServicoDesejadoDTO {
    private String id;
    private String descricao;

    public String getId() {
        return id;
    }

    public String getDescricao() {
        return descricao;
    }
}
