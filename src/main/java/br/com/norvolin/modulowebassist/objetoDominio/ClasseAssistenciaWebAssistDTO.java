/*
 * Holds a request's fields, set one at a time through setters. It has no getters, so only
 * reflection reads the private fields, and the keys in BaseModulo.pedido match these field names
 * exactly.
 */
package br.com.norvolin.modulowebassist.objetoDominio;

import java.util.List;

/**
 * A new assistance request, sent to the server as JSON.
 */
public class ClasseAssistenciaWebAssistDTO {
    private String chassi;
    private String documento;
    private String servico;
    private String tipoEvento;
    private String observacao;
    private String solicitante;
    private List<String> telefones;
    private List<ClasseRespostaCheckListDTO> checklists;
    /**
     * One object carrying both origin and destination, not a list.
     */
    private ClasseEnderecoAuxDTO enderecos;

    public void setChassi(String chassi) {
        this.chassi = chassi;
    }

    public void setDocumento(String documento) {
        this.documento = documento;
    }

    public void setServico(String servico) {
        this.servico = servico;
    }

    public void setTipoEvento(String tipoEvento) {
        this.tipoEvento = tipoEvento;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public void setSolicitante(String solicitante) {
        this.solicitante = solicitante;
    }

    public void setTelefones(List<String> telefones) {
        this.telefones = telefones;
    }

    public void setChecklists(List<ClasseRespostaCheckListDTO> checklists) {
        this.checklists = checklists;
    }

    public void setEnderecos(ClasseEnderecoAuxDTO enderecos) {
        this.enderecos = enderecos;
    }
}
