/*
 * Bean holding a folder, two string arrays and a pair of texts, one in it and one in en, plus a
 * language setting that picks which text toString returns.
 */
package mm.adventuro.utils;

public class MapIndexJson {
    private String[] contenuti;
    private String en;
    private String folder;
    private String it;
    private String[] mondo;
    private String language = "it"; //it/en, default it

    public String[] getContenuti(){
        return this.contenuti;
    }

    public String getEn(){
        return this.en;
    }

    public String getFolder(){
        return this.folder;
    }

    public String getIt(){
        return this.it;
    }

    public String getLanguage(){
        return this.language;
    }

    public String[] getMondo(){
        return this.mondo;
    }

    public void setContenuti(String[] contenuti){
        this.contenuti=contenuti;
    }

    public void setEn(String en){
        this.en=en;
    }

    public void setFolder(String folder){
        this.folder=folder;
    }

    public void setIt(String it){
        this.it=it;
    }

    public void setLanguage(String language){
        this.language=language;
    }

    public void setMondo(String[] mondo){
        this.mondo=mondo;
    }
    
    @Override
    public String toString(){
        // The check ignores case, so "IT" or "it" gives the it text, and any other value, such as
        // "en", gives the en text.
        return this.language.equalsIgnoreCase("it") ? this.it : this.en;
    }
}
