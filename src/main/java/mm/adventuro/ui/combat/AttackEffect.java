/*
 * State for one move's on-screen effect between an attacker and a target, with its progress set
 * from outside. It is built either around a 3D model or around a particle effect plus its
 * transform.
 */
package mm.adventuro.ui.combat;

import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.particles.ParticleEffect;
import com.badlogic.gdx.math.Matrix4;

import java.util.ArrayList;
import java.util.List;

import mm.adventuro.entities.Creatura;
import mm.adventuro.mosse.Mossa;
import mm.adventuro.ui.views.UiComponent;

public class AttackEffect implements UiComponent {

	/**
	 * Starts empty, and the getter returns this same list, so callers fill it in place.
	 */
	private List<Creatura> creatures = new ArrayList<>();
	private Mossa mossa;
	private float progress;
	private ModelInstance model;
	private Creatura attacker, target;
	private ParticleEffect particles;
	private Matrix4 transform;
	
	/**
	 * The model form leaves particles and transform null, so users must check which of the two
	 * visuals is set.
	 */
	public AttackEffect(Mossa mossa, float progress, ModelInstance model, Creatura attacker, Creatura target) {
		this.mossa = mossa;
		this.progress = progress;
		this.model = model;
		
		this.attacker = attacker;
		this.target = target;
	}
	
	/**
	 * The particle form leaves model null; the transform can later be replaced through
	 * setTransform.
	 */
	public AttackEffect(Mossa mossa, float progress, ParticleEffect particles, Matrix4 transform, Creatura attacker, Creatura target) {
		this.mossa = mossa;
		this.progress = progress;
		this.particles = particles;
		
		this.attacker = attacker;
		this.target = target;
		
		this.transform = transform;
	}

	public Matrix4 getTransform() {
		return transform;
	}

	public void setTransform(Matrix4 transform) {
		this.transform = transform;
	}

	public void setProgress(float progress) {
		this.progress = progress;
	}

	public Mossa getMossa() {
		return mossa;
	}

	public ParticleEffect getParticles() {
		return particles;
	}
	
	public float getProgress() {
		return progress;
	}

	public List<Creatura> getCreatures() {
		return creatures;
	}

	public ModelInstance getModel() {
			return model;
		}
	
	public Creatura getTarget() {
		return target;
	}

}
