/*
 * A past request that code can only read; it has no setters, so its fields stay at 0 or null
 * unless reflection fills them.
 */
package br.com.norvolin.modulowebassist.objetoDominio;

/**
 * A past request of a vehicle; the newest (highest codAssistencia) sorts first.
 */
public class ClasseHistoricoAssistencia24h_lib implements Comparable<ClasseHistoricoAssistencia24h_lib> {
    private int codAssistencia;
    private int previsao;
    private String protocolo;
    private String situacao;

    public int getCodAssistencia() {
        return codAssistencia;
    }

    public int getPrevisao() {
        return previsao;
    }

    public String getProtocolo() {
        return protocolo;
    }

    public String getSituacao() {
        return situacao;
    }

    /**
     * The arguments are swapped, outro first, so the order is descending. For this 7 and outro 3,
     * Integer.compare(3, 7) returns -1, which puts 7 first.
     */
    @Override
    public int compareTo(ClasseHistoricoAssistencia24h_lib outro) {
        return Integer.compare(outro.codAssistencia, codAssistencia);
    }
}
