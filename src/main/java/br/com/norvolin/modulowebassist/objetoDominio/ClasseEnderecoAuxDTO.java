/*
 * Both addresses start null and have no getters, so only reflection-based serialization reads
 * them.
 */
package br.com.norvolin.modulowebassist.objetoDominio;

/**
 * The request's two addresses.
 */
public class ClasseEnderecoAuxDTO {
    private ClasseEnderecoDTO origem;
    private ClasseEnderecoDTO destino;

    public void setOrigem(ClasseEnderecoDTO origem) {
        this.origem = origem;
    }

    public void setDestino(ClasseEnderecoDTO destino) {
        this.destino = destino;
    }
}
