package br.com.norvolin.modulowebassist.objetoDominio;

/**
 * An event type offered by the server.
 */
public class ClasseTipoEventoDTO {
    private String id;
    private String descricao;

    public String getId() {
        return id;
    }

    public String getDescricao() {
        return descricao;
    }
}
