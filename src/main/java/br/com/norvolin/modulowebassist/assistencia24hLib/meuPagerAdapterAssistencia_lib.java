/*
 * Supplies a two-page pager: a new-assistance page and the history page, both created from the
 * same configuration, with page titles and page count taken from TITLES.
 */
package br.com.norvolin.modulowebassist.assistencia24hLib;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import br.com.norvolin.modulowebassist.objetoDominio.ClasseConfiguracaoWebAssist;

public class meuPagerAdapterAssistencia_lib extends FragmentPagerAdapter {
    /**
     * The order of the titles matches the switch cases in getItem, and the array length sets the
     * page count.
     */
    String[] TITLES = {"Novo", "Acompanhamento"};
    ClasseConfiguracaoWebAssist _ConfiguracaoWebAssist;
    public meuPagerAdapterAssistencia_lib(FragmentManager fm, ClasseConfiguracaoWebAssist configuracaoWebAssist) {
        super(fm);
        _ConfiguracaoWebAssist = configuracaoWebAssist;
    }

    @Override
    public Fragment getItem(int i) {
        // A plain Fragment is returned for any index other than 0 or 1, which getCount never asks
        // for.
        Fragment fragment = new Fragment();
        switch (i) {
            case 0:
                fragment = fragmentNovaAssistencia_lib.novaInstancia(_ConfiguracaoWebAssist);
                break;
            case 1:
                fragment = fragmentMinhasAssistencias_lib.novaInstancia(_ConfiguracaoWebAssist);
                break;
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int i) {
        return TITLES[i];
    }


    @Override
    public int getCount() {
        return TITLES.length;
    }
}
