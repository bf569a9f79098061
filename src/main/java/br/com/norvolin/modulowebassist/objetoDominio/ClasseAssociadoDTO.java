/*
 * Member data that is only read back: every field has a getter, and telefone is the one field with
 * a setter. All other values can arrive only by reflection, under these exact names, including the
 * underscored telefone_comercial, telefone_celular and celular_aux.
 */
package br.com.norvolin.modulowebassist.objetoDominio;

import java.util.List;

/**
 * The member, read from the configuration's dadosAssociado JSON.
 */
public class ClasseAssociadoDTO {
    private String nome;
    private String cpf;
    private String telefone;
    private String telefone_comercial;
    private String telefone_celular;
    private String celular;
    private String celular_aux;
    /**
     * Has no initializer, so it stays null unless the parsed JSON sets it.
     */
    private List<ClasseVeiculoDTO> listaVeiculos;

    public String getNome() {
        return nome;
    }

    public String getCpf() {
        return cpf;
    }

    public String getTelefone() {
        return telefone;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }

    public String getTelefone_comercial() {
        return telefone_comercial;
    }

    public String getTelefone_celular() {
        return telefone_celular;
    }

    public String getCelular() {
        return celular;
    }

    public String getCelular_aux() {
        return celular_aux;
    }

    public List<ClasseVeiculoDTO> getListaVeiculos() {
        return listaVeiculos;
    }
}
