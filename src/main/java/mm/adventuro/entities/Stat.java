package mm.adventuro.entities;

import java.io.Serializable;

public class Stat implements Serializable {

    // <editor-fold defaultstate="collapsed" desc="Metodi costruttori">
    /**
     * Costruttore vuoto utilizzato per deserializzare gli istanze di questa
     * classe da dati in formato JSON.
     */
    public Stat() {
        super();
    }

    public Stat(int equilibrio, int muscoli, int robustezza, int intelletto) {
        this.equilibrio = equilibrio;
        this.muscoli = muscoli;
        this.robustezza = robustezza;
        this.intelletto = intelletto;
    }

    public Stat(Stat stat) {
        this(stat.equilibrio, stat.muscoli, stat.robustezza, stat.intelletto);

        for (int i = 0; i < 2; i++) {
            this.sbilanciamento[i] = stat.sbilanciamento[i];
            this.salute[i] = stat.salute[i];
            this.stamina[i] = stat.stamina[i];
            this.concentrazione[i] = stat.concentrazione[i];
        }
    }

    // </editor-fold>
    /**
     * Definisce l'equilibrio del personaggio.
     */
    private int equilibrio;

    /**
     * Definisce i muscoli del personaggio.
     */
    private int muscoli;

    /**
     * Definisce la robustezza del personaggio.
     */
    private int robustezza;

    /**
     * Indica l'intelletto del personaggio.
     */
    private int intelletto;

    /**
     * Definisce lo sbilanciamento del personaggio.
     */
    private double[] sbilanciamento = new double[2];

    /**
     * Definisce i punti vita del personaggio.
     */
    private double[] salute = new double[2];

    /**
     * Definisce i punti stamina del personaggio.
     */
    private double[] stamina = new double[2];

    /**
     * Definisce i punti concentrazione del personaggio.
     */
    private double[] concentrazione = new double[2];

    // <editor-fold defaultstate="collapsed" desc="Metodi getter">
    public double[] getConcentrazione() {
        return concentrazione;
    }

    public int getEquilibrio() {
        return equilibrio;
    }

    public int getIntelletto() {
        return intelletto;
    }

    public int getMuscoli() {
        return muscoli;
    }

    public int getRobustezza() {
        return robustezza;
    }

    public double[] getSalute() {
        return salute;
    }

    public double[] getSbilanciamento() {
        return sbilanciamento;
    }

    public double[] getStamina() {
        return stamina;
    }

    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="Metodi setter">
    public void setEquilibrio(int equilibrio) {
        this.equilibrio = equilibrio;
    }

    public void setIntelletto(int intelletto) {
        this.intelletto = intelletto;
    }

    public void setMuscoli(int muscoli) {
        this.muscoli = muscoli;
    }

    public void setRobustezza(int robustezza) {
        this.robustezza = robustezza;
    }

    // </editor-fold>
}
