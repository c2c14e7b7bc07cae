package mm.adventuro.ui.screens;

import mm.adventuro.api.results.AreaInfoResult;
import mm.adventuro.enums.InfoAreaType;
import mm.adventuro.ui.camera.ObjectSink;

/**
 * Al termine, se l'area Ã¨ un Incontro, segna il turno come in sospeso.
 */
class IncontroAreaCallback extends ObjectSink {
    final MappaScreen owner;
    private final AreaInfoResult area;

    IncontroAreaCallback(MappaScreen owner, AreaInfoResult area) {
        this.owner = owner;
        this.area = area;
    }

    @Override
    public void accept(Object o) {
        // Checks the area passed at construction; other area types leave turnPending unchanged,
        // and it is never cleared here.
        if (this.area.getInfoType() == InfoAreaType.INCONTRO) {
            this.owner.turnPending = true;
        }
    }
}
