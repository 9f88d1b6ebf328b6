package de.rennemex.mlfbase.features.indoors.fragment;

import android.support.v4.app.Fragment;

/**
 * Basisklasse der Indoorsfragments. Hält die Konfigurationssektion des anzuzeigenden Moduls.
 */
public class IndoorsFragment extends Fragment{

    /**
     * Package-visible so fragments in this package can read it directly.
     */
    String configsection;

    public void init(String configsection){
        this.configsection = configsection;
    }
}
