/*
 * Orders file handles newest first by last-modified time, with equal times tied; compare casts
 * both arguments to FileHandle, so other types throw ClassCastException.
 */
package mm.adventuro.utils;

import com.badlogic.gdx.files.FileHandle;

import java.util.Comparator;

class FileDateComparator implements Comparator{

    // most recently modified first
    public int compareByLastModified(FileHandle f1, FileHandle f2){
        return ((f1.lastModified() > f2.lastModified()) ? -1 : ((f1.lastModified() < f2.lastModified()) ? 1 : 0));
    }
    
    @Override
    public int compare(Object arg0, Object arg1){
        return compareByLastModified((FileHandle)arg0, (FileHandle)arg1);
    }
    
}
