package br.com.norvolin.modulowebassist.objetoDominio;

/**
 * One of the member's vehicles; only situacao "ATIVO" may be used.
 */
public class ClasseVeiculoDTO {
    private String placa;
    private String chassi;
    private String situacao;
    private String marca;
    private String modelo;

    public String getPlaca() {
        return placa;
    }

    public String getChassi() {
        return chassi;
    }

    public String getSituacao() {
        return situacao;
    }

    public String getMarca() {
        return marca;
    }

    public String getModelo() {
        return modelo;
    }
}
