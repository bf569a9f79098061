package br.com.norvolin.modulowebassist.objetoDominio;

import java.io.Serializable;

/**
 * What the host hands the module: the Web Assist link and login, the member as JSON and the
 * assistance phone. Travels as an Intent extra and in fragment arguments.
 */
public class ClasseConfiguracaoWebAssist implements Serializable {
    private String dadosAssociado;
    private String linkAssistencia24Horas;
    private String loginWebAssist;
    private String senhaWebAssit;
    private String telefoneAssistencia1;

    public String getDadosAssociado() {
        return dadosAssociado;
    }

    public void setDadosAssociado(String dadosAssociado) {
        this.dadosAssociado = dadosAssociado;
    }

    public String getLinkAssistencia24Horas() {
        return linkAssistencia24Horas;
    }

    public void setLinkAssistencia24Horas(String linkAssistencia24Horas) {
        this.linkAssistencia24Horas = linkAssistencia24Horas;
    }

    public String getLoginWebAssist() {
        return loginWebAssist;
    }

    public void setLoginWebAssist(String loginWebAssist) {
        this.loginWebAssist = loginWebAssist;
    }

    public String getSenhaWebAssit() {
        return senhaWebAssit;
    }

    public void setSenhaWebAssit(String senhaWebAssit) {
        this.senhaWebAssit = senhaWebAssit;
    }

    public String getTelefoneAssistencia1() {
        return telefoneAssistencia1;
    }

    public void setTelefoneAssistencia1(String telefoneAssistencia1) {
        this.telefoneAssistencia1 = telefoneAssistencia1;
    }
}
