package mm.adventuro.world;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

/**
 * Game time as day plus hours, minutes and seconds.
 */
public class Orario implements Serializable{
    private int giorno; //da 0 
    private int ora; //da 0 a 23
    private int min; //da 0 a 59
    private int sec; //da 0 a 59
    
    public Orario() {}
    
    public Orario(int g, int o, int m, int s){
        this.giorno=g;
        this.ora=o;
        this.min=m;
        this.sec=s;
    }
    
    /**
     * Changes and returns this object, so call clone first to keep the original. Each unit carries
     * at most once, so both operands must already be in range. Example: 0.23:59:50 plus 0.00:00:15
     * gives 1.00:00:05.
     */
    public Orario add(Orario a) {
        int carry=0;
        this.sec+=a.sec;
        if (this.sec>=60) {this.sec-=60; carry++;}
        this.min+=carry;
        carry=0;
        if (this.min>=60) {this.min-=60; carry++;}
        this.min+=a.min;
        if (this.min>=60) {this.min-=60; carry++;}
        this.ora+=carry;
        carry=0;
        if (this.ora>=24) {this.ora-=24; carry++;}
        this.ora+=a.ora;
        if (this.ora>=24) {this.ora-=24; carry++;}
        this.giorno+=carry;
        this.giorno+=a.giorno;
        return this; 
    }

    /**
     * Return true if this is after a
     * @param a
     * @return
     */
    public boolean after(Orario a) {
        // Strictly later, so equal times return false.
        if (this.giorno!=a.giorno) return this.giorno>a.giorno;
        if (this.ora!=a.ora) return this.ora>a.ora;
        if (this.min!=a.min) return this.min>a.min;
        return this.sec>a.sec;
    }
    
    /**
     * Independent copy that add on the original does not affect.
     */
    @Override
    public Orario clone() {
        return new Orario(this.giorno, this.ora, this.min, this.sec); 
    }

    /**
     * @return the giorno
     */
    public int getGiorno() {
        return giorno;
    }

    /**
     * @return the min
     */
    public int getMin() {
        return min;
    }

    /**
     * @return the ora
     */
    public int getOra() {
        return ora;
    }

    /**
     * Pads each field to two digits and leaves out the day, e.g. 07:05:09.
     */
    public @JsonIgnore String getOrarioFormattato() {
        String o=""+ora;
        String m=""+min;
        String s=""+sec;
        if (ora<10) o="0"+o;
        if (min<10) m="0"+m;
        if (sec<10) s="0"+s;
        String res=o+":"+m+":"+s;
        return res;
    }

    /**
     * @return the sec
     */
    public int getSec() {
        return sec;
    }

    /**
     * @param giorno the giorno to set
     */
    public void setGiorno(int giorno) {
        this.giorno=giorno;
    }

    /**
     * @param min the min to set
     */
    public void setMin(int min) {
        this.min=min;
    }

    /**
     * @param ora the ora to set
     */
    public void setOra(int ora) {
        this.ora=ora;
    }

    /**
     * @param sec the sec to set
     */
    public void setSec(int sec) {
        this.sec=sec;
    }
    
    /**
     * Total hours. Example: day 1, 06:30:00 gives 30.5.
     */
    public double toOre() {
        double res=0;
        res=this.giorno*24+this.ora+this.min/60.0+this.sec/3600.0;
        return res;
    }

    @Override
    public String toString() {
        // Day, a dot, then the time, e.g. "2.07:05:09".
        return ""+this.giorno+"."+getOrarioFormattato();
    }
    
}
