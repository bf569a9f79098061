/*
 * A plain mutable address in which every field has a getter and a setter. Its field names match
 * the keys of the ORIGEM and DESTINO JSON in EnvioAssistenciaTest (logradouro, numero, bairro,
 * cidade, uf, cep, lat, lng); referencia is the one field that JSON leaves out.
 */
package br.com.norvolin.modulowebassist.objetoDominio;

/**
 * An address found on the map or by the search, sent as origin or destination.
 */
public class ClasseEnderecoDTO {
    private String logradouro;
    private String numero;
    private String bairro;
    private String cidade;
    private String uf;
    private String referencia;
    private String cep;
    /**
     * lat and lng are primitive doubles. Unlike the string fields, they default to 0.0 rather than
     * null, so an unset coordinate cannot be told apart from a real zero.
     */
    private double lat;
    private double lng;

    public String getLogradouro() {
        return logradouro;
    }

    public void setLogradouro(String logradouro) {
        this.logradouro = logradouro;
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public String getBairro() {
        return bairro;
    }

    public void setBairro(String bairro) {
        this.bairro = bairro;
    }

    public String getCidade() {
        return cidade;
    }

    public void setCidade(String cidade) {
        this.cidade = cidade;
    }

    public String getUf() {
        return uf;
    }

    public void setUf(String uf) {
        this.uf = uf;
    }

    public String getReferencia() {
        return referencia;
    }

    public void setReferencia(String referencia) {
        this.referencia = referencia;
    }

    public String getCep() {
        return cep;
    }

    public void setCep(String cep) {
        this.cep = cep;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }
}
