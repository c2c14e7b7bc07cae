/*
 * Turns touch gestures into camera moves and picks in a 3D combat screen. Pans slide the camera
 * and its look-at target together across the ground plane. A two-finger twist orbits the camera
 * around that target, and pinches move it along its view direction within a tracked zoom range.
 * Taps cast a pick ray: in move mode it hits terrain tiles, and otherwise it hits the nearest
 * living creature, whose box size is cached by creature id. init must run before the first
 * touchDown, because touchDown iterates instances.
 */
package mm.adventuro.ui.camera;

import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.input.GestureDetector.GestureListener;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.utils.Array;

import java.util.HashMap;
import java.util.Map;

import mm.adventuro.api.GameApi;
import mm.adventuro.entities.Creatura;
import mm.adventuro.ui.enums.CombatMoveType;
import mm.adventuro.ui.enums.TerrainType;
import mm.adventuro.ui.screens.Combat3dScreen;

/**
 * CameraController defines behaviour for operation of camera
 */
public class CameraController implements GestureListener {

	/**
	 * Multiplier applied to cached creature box sizes and centres, so the model-space bounds match
	 * the scaled instances.
	 */
	private float scale;
	
	private final float minZoom = -150;
	private final float maxZoom = 100;
	private final float defaultZoom = -30;
	/**
	 * Counts how far the camera has moved along its view direction, relative to its start; zoom()
	 * keeps it inside minZoom to maxZoom.
	 */
	private float zoom = defaultZoom;
	
	/**
	 * Maps a creature id to a pair of vectors: [0] holds the box size and [1] the box centre
	 * offset. Creatures with the same id share one entry.
	 */
	private Map<String, Vector3[]> boundsCache = new HashMap<>();
	
	private CombatMoveType mode;
	
	private PerspectiveCamera camera;
	private GameApi api;
	private Array<ModelInstance> instances;
	private Combat3dScreen view;
	private int tileSize;
	
	public CameraController(PerspectiveCamera camera, GameApi api, Combat3dScreen view) {
		this.camera = camera;
		this.api = api;
		this.view = view;
	}
	
	/**
	 * The vector (pz, 0, -px) is horizontal and at right angles to the view, so dx slides the
	 * camera sideways. (px, 0, pz) follows the view on the ground plane, so dy moves it forward or
	 * back. The target then moves by the same x and z delta, which keeps the orbit pivot in front
	 * of the camera.
	 */
	private void moveCamera(float dx, float dy) {
		Vector3 d = camera.direction.cpy().nor();
		float px = d.x;
		float pz = d.z;
		Vector3 prevCamPos = camera.position.cpy();
		camera.translate(dx * pz, 0, -dx * px);
		camera.translate(px * dy, 0, pz * dy);
		
		view.getCameraTarget().x += camera.position.x - prevCamPos.x;
		view.getCameraTarget().z += camera.position.z - prevCamPos.z;
		
		camera.update();
	}
	
	/**
	 * Resets only the counter; the camera position itself is not moved back.
	 */
	public void resetZoom() {
		zoom = defaultZoom;
	}
	
	/**
	 * Clears the bounds cache because a new instance set may reuse creature ids with different
	 * models.
	 */
	public void init(float scale, int tileSize, Array<ModelInstance> instances) {
		this.scale = scale;
		this.tileSize = tileSize;
		this.instances = instances;
		boundsCache.clear();
		zoom = defaultZoom;
	}
	
	public void setMode(CombatMoveType mode) {
		this.mode = mode;
	}
	
	public float getZoomDelta() {
		return zoom - defaultZoom;
	}

	@Override
	public boolean fling(float velocityX, float velocityY, int button) {
		return false;
	}

	@Override
	public boolean longPress(float x, float y) {
		return false;
	}

	@Override
	public boolean pan(float x, float y, float deltaX, float deltaY) {
		// Scales screen pixels down by 10, so a 50-pixel drag moves the camera 5 world units.
		moveCamera(deltaX * 0.1f, 0.1f * deltaY);
		
		return false;
	}

	@Override
	public boolean panStop(float x, float y, int pointer, int button) {
		return false;
	}

	@Override
	public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
		float a;
		boolean negative, redraw = false;
		
		// Follows the finger that moved farther horizontally. Whether that finger is above or
		// below the other one sets the direction of rotation.
		if(Math.abs(initialPointer1.x - pointer1.x) > Math.abs(initialPointer2.x - pointer2.x)) {
			a = pointer1.x - initialPointer1.x;
			negative = initialPointer1.y < initialPointer2.y;
		}
		else {
			a = pointer2.x - initialPointer2.x;
			negative = initialPointer2.y < initialPointer1.y;
		}
		
		// Ignores twists under 40 pixels. Beyond that, the amount becomes degrees: a 100-pixel
		// move turns the camera 1 degree around Y.
		if(Math.abs(a) < 40f)
			return false;
		
		a = a * 0.01f;
		if(!negative)
			a *= -1;
		
		camera.rotateAround(view.getCameraTarget(), Vector3.Y, a);
		camera.update();
		redraw = true;
		
		return redraw;
	}

	@Override
	public void pinchStop() {
	}

	@Override
	public boolean tap(float x, float y, int count, int button) {
		return false;
	}

	@Override
	public boolean touchDown(float screenX, float screenY, int pointer, int button) {
		boolean redraw = false;
		Ray ray = camera.getPickRay(screenX, screenY);
		Vector3 instancePosition = new Vector3();
		Vector3[] instanceMeta;
		Vector3 instanceMetaScale, instanceMetaPosition;
        float result, distance, touchDistance = 0;
		ModelInstance selectedInstance = null;
		for(ModelInstance instance : instances) {
			// In move mode, the first terrain tile whose flat footprint the ray crosses is
			// reported at the exact hit point, and the loop stops. Creatures listed after that
			// tile are then not tested.
			if(mode == CombatMoveType.MOVIMENTO && instance.userData instanceof TerrainType && (TerrainType)instance.userData == TerrainType.TERRENO) {
				instance.transform.getTranslation(instancePosition);
				if(Intersector.intersectRayBoundsFast(ray, instancePosition, new Vector3(tileSize, 0, tileSize))) {
					Vector3 out = new Vector3();
					BoundingBox bb = new BoundingBox();
					instance.calculateBoundingBox(bb).mul(instance.transform);
					Intersector.intersectRayBounds(ray, bb, out);
					view.onTileTouched(out);
					redraw = true;
					break;
				}
			}
			else if(instance.userData == null || !(instance.userData instanceof Creatura))
				continue;
			else {
				instanceMeta = boundsCache.get(((Creatura)instance.userData).getId());
				if(instanceMeta == null) {
					instanceMeta = new Vector3[] { new Vector3(), new Vector3() };
					BoundingBox boundingBox = new BoundingBox();
					
					// If the model's bounds cannot be computed, a cube the size of the unit scale
					// centred on the origin is cached instead, so the creature stays pickable.
					try {
						instance.calculateBoundingBox(boundingBox);
						boundingBox.getDimensions(instanceMeta[0]);
						boundingBox.getCenter(instanceMeta[1]);
					}
					catch(Exception e) {
						instanceMeta[0] = new Vector3(view.getUnitScale(), view.getUnitScale(), view.getUnitScale());
						instanceMeta[1] = new Vector3(0,0,0);
					}
					
					boundsCache.put(((Creatura)instance.userData).getId(), instanceMeta);
				}
				
				instanceMetaScale = instanceMeta[0].cpy().scl(scale);
				instanceMetaPosition = instanceMeta[1];
				instance.transform.getTranslation(instancePosition).add(instanceMetaPosition.cpy().scl(scale));
				if(Intersector.intersectRayBoundsFast(ray, instancePosition, instanceMetaScale)) {
					// Projects the box centre onto the ray and takes the squared distance from the
					// centre to that point. Among the living creatures hit, the one whose centre
					// lies closest to the ray wins.
					result = ray.direction.dot(instancePosition.x - ray.origin.x, instancePosition.y - ray.origin.y, instancePosition.z - ray.origin.z);
	                distance = instancePosition.dst2(ray.origin.x + ray.direction.x * result, ray.origin.y + ray.direction.y * result, ray.origin.z + ray.direction.z * result);
	                if (((Creatura)instance.userData).isDead() == false) {
						if(selectedInstance == null || distance < touchDistance) {
							selectedInstance = instance;
							touchDistance = distance;
						}
	                }
				}
			}
		}
		// With no mode set, a touch shows the creature's info. In attack or spell mode it selects
		// the creature only when the view reports it as a valid target. Any other mode ignores
		// creature hits.
		if(selectedInstance != null && mode == null) {
			Creatura creatura = (Creatura)selectedInstance.userData;
			view.showCreatureInfo(creatura);
			
			redraw = true;
		}
		else if(selectedInstance != null && (mode == CombatMoveType.ATTACCO || mode == CombatMoveType.INCANTO) && view.isTargeted((Creatura)selectedInstance.userData)) {
			view.selectCreature((Creatura)selectedInstance.userData);
			
			redraw = true;
		}
		return redraw;
	}

	@Override
	public boolean zoom(float initialDistance, float distance) {
		boolean redraw = false;
		
		// Each event moves the camera at most 1 unit, and a change below 10 pixels is ignored. For
		// example, going from 300 to 200 gives a = -1: the camera backs away 1 unit and zoom goes
		// from -30 to -31.
		float a = Math.min(1f, Math.abs(initialDistance - distance) / 100f);
		if(initialDistance > distance)
			a = -a;
		// Rejects the whole step when it would leave the range, so the camera stops just inside
		// the limit rather than clamping to it.
		if(zoom + a > maxZoom || zoom + a < minZoom)
			return false;
		if(Math.abs(a) < 0.1)
			return false;
		// nor() normalizes the camera direction in place, so the vector stays unit length after
		// the move.
		camera.position.set(camera.position.x + camera.direction.nor().x * a, camera.position.y + camera.direction.nor().y * a,
				camera.position.z + camera.direction.nor().z * a);
		camera.update();
		zoom += a;
		redraw = true;
		
		return redraw;
	}

}
