/*
 * Holds the state of one battle: creature positions, per-creature InfoCreaturaCombat, recorded
 * MossaUtilizzo sets, AI targets, obstacles, round and light settings, and answers geometric
 * queries over them. Every position and proximity query iterates the keys of mapPosition, whose
 * values are {x, y} pairs. Creature squares have half-side 1.25 for line tests, 2.5 for point
 * picking and 3.75 for movement. MURO and CASA obstacles are squares and all other obstacles are
 * circles, each raggio wide. isRaggiungibile and isVisible share one private segment test that
 * differs in which creatures and obstacles block. getMovePath walks sampled points toward a
 * destination and, when it stops, cuts the path back to before any ally zone it was crossing.
 */
package mm.adventuro.api.combat;

import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Vector2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mm.adventuro.api.GameApi;
import mm.adventuro.api.Partita;
import mm.adventuro.entities.Creatura;
import mm.adventuro.enums.LuceCombatType;
import mm.adventuro.enums.OstacoloType;
import mm.adventuro.utils.AdventuroUtils;

public class Combat implements Serializable{
	
    /**
     * Only stored and returned by getLato; none of the geometry here reads it.
     */
    private float lato;
    private int round = 0;
    private LuceCombatType luce = LuceCombatType.NATURALE;
    private boolean canRetreat = false;
    private boolean addestramento = false;
    private String esitoVariabileNome;
    private InfoCreaturaCombat prossimaMossa; 
    
    /**
     * Kept apart from mapPosition: getMobs, getMobLevel and getPX read this list, while every
     * position and proximity query uses mapPosition's keys instead.
     */
    private List<Creatura> creature = new ArrayList<Creatura>();
    private List<Ostacolo> ostacoli = new ArrayList<Ostacolo>();
    /**
     * Any method that takes a creature as its origin reads that creature's entry here, so the
     * creature must already be a key.
     */
    private Map<Creatura,float[]> mapPosition = new HashMap<Creatura, float[]>();
    private Map<Creatura,InfoCreaturaCombat> mapInfo = new HashMap<Creatura, InfoCreaturaCombat>();
    /**
     * Because MossaUtilizzo equality ignores the round, each set holds at most one entry per
     * mossa.
     */
    private Map<Creatura,Set<MossaUtilizzo>> mapMosseUtilizzate = new HashMap<Creatura, Set<MossaUtilizzo>>();
    private Map<Creatura,Creatura> mapIATarget = new HashMap<Creatura, Creatura>();
    
    public Combat(float lato)
    {
    	this.lato = lato;
    }
    /**
     * Tests the segment from partenza to arrivo. In visibility mode, any living creature whose
     * square the segment crosses can block, and so can any obstacle that api.isBlocked reports. In
     * movement mode, only creatures whose captured side differs from partenza's can block, and
     * every obstacle does. A crossed creature is let through when it is target or when
     * api.checkCollision returns false for it.
     */
    private boolean isRaggiungibile(Creatura partenza, Creatura target, float[] arrivo, GameApi api, boolean considerandoVisibilita) {
    	float[] posizionePartenza = mapPosition.get(partenza);
    	double angleInRad = AdventuroUtils.angle(posizionePartenza[0], posizionePartenza[1], arrivo[0], arrivo[1]);
        
 	    Vector2 s1 = new Vector2(posizionePartenza[0],posizionePartenza[1]);
 	    Vector2 e1 = new Vector2(arrivo[0],arrivo[1]);
        double maxDistance = AdventuroUtils.distance(posizionePartenza[0],posizionePartenza[1], arrivo[0],arrivo[1]);
        boolean isCaptured = api.isCaptured(partenza);
	    for (Creatura altra:mapPosition.keySet())
	    	if (altra != partenza && !altra.isDead() && (considerandoVisibilita || isCaptured != api.isCaptured(altra)))
	    	{
	    	    float[] altraSize = mapPosition.get(altra);
	    	    Polygon altraP = new Polygon(new float[] {altraSize[0]-1.25f, altraSize[1]-1.25f, altraSize[0]+1.25f, altraSize[1]-1.25f, altraSize[0]+1.25f, altraSize[1]+1.25f, altraSize[0]-1.25f, altraSize[1]+1.25f});
	    	    if (!Intersector.intersectSegmentPolygon(s1, e1, altraP))
	    	    	continue;
	    	    // Applies only in visibility mode: a creature farther from the start than arrivo,
	    	    // such as one whose square straddles the end point, does not hide it.
	    	    if (considerandoVisibilita && AdventuroUtils.distance(posizionePartenza[0],posizionePartenza[1],altraSize[0],altraSize[1]) > maxDistance)
	    	    	continue;
    			boolean ostacoloOk = api.checkCollision(posizionePartenza, angleInRad, altraSize, 90);
    			if (altra == target || !ostacoloOk) //target can be hit
    				continue;
	    		return false;
	    	}
	    for (Ostacolo ost:getOstacoli())
	    {
	    	// raggio is the full width. With raggio 4, l is 2, giving a square from x-2 to x+2 or
	    	// a circle of radius 2, since intersectSegmentCircle takes the squared radius l * l.
	    	float l = (float)ost.getRaggio() / 2.0f;
	    	float x = ost.getX();
	    	float y = ost.getY();
	    	if (ost.getTipo() == OstacoloType.MURO || ost.getTipo() == OstacoloType.CASA)
	    	{
	    		if ((api.isBlocked(ost) || !considerandoVisibilita)&& Intersector.intersectSegmentPolygon(s1, e1, new Polygon(new float[] {x-l, y-l, x+l, y-l, x+l, y+l, x-l, y+l})))
	    			return false;
	    	}
	    	else if ((api.isBlocked(ost) || !considerandoVisibilita)&& Intersector.intersectSegmentCircle(s1, e1, new Vector2(x,y), l * l))
	    		return false;
	    }
    	return true;
    }
    
    /**
     * Cuts res in place to its first lastAvailableI + 1 points. With 10 points and lastAvailableI
     * 6, it removes 3 and leaves indices 0 to 6. A negative index leaves res unchanged.
     */
    private List<double[]> manageResMovePath(List<double[]> res, int lastAvailableI)
    {
	    if (lastAvailableI >= 0)
	    {
		    for (int i=res.size()-1; i>lastAvailableI; i--)
		    	res.remove(res.size()-1);
		    return res;
	    }
	    return res;
    }
    /**
     * Creates the creature's set on first use. A second use of an already recorded mossa leaves
     * the older entry and its round in place, because HashSet.add keeps the existing equal
     * element.
     */
    public void addMossaUtilizzata(Creatura c, MossaUtilizzo mu)
    {
    	Set<MossaUtilizzo> mosse = mapMosseUtilizzate.get(c);
    	if (mosse == null)
    	{
    		mosse = new HashSet<MossaUtilizzo>();
    		mapMosseUtilizzate.put(c, mosse);
    	}
    	mosse.add(mu);
    }
    
	/**
	 * Returns the first living creature, in HashMap order, whose square of ±2.5 contains the
	 * point. Which of two overlapping creatures comes back is therefore not fixed; null if none.
	 */
	public Creatura getCreatura(float x, float y) {
		for (Creatura c:mapPosition.keySet())
		{
			if (c.isDead())
				continue;
			float[] pos = mapPosition.get(c);
			if (x >= pos[0]-2.5f && x <= pos[0]+2.5f && y >= pos[1]-2.5f && y <= pos[1]+2.5f)
				return c;
		}
		return null;
	}

	/**
	 * Searches dead creatures too; null when no id matches.
	 */
	public Creatura getCreatura(String id) {
		for (Creatura c:getCreature())
			if (c.getId().equals(id))
				return c;
		return null;
	}
	/**
	 * Finds the nearest living creature whose isPC differs from partenza's, which also excludes
	 * partenza itself. When visibili is null or false, no sight test is made; when true, isVisible
	 * must also pass. The strict < keeps the first of equally distant candidates; null when none
	 * qualify.
	 */
	public Creatura getCreaturaNemicaPiuVicina(Creatura partenza, Partita partita, GameApi api, Boolean visibili) {
		float[] posPartenza = mapPosition.get(partenza);
		boolean partenzaIsPC = partita.isPC(partenza);
    	Creatura piuVicina  = null; 
    	double dist = 0;
		for (Creatura altra:mapPosition.keySet())
			if (!altra.isDead())
			{
				float[] posAltra = mapPosition.get(altra);
				double distAltra = AdventuroUtils.distance(posPartenza[0],posPartenza[1], posAltra[0],posAltra[1]);
	    		if ((piuVicina == null || distAltra < dist) && partita.isPC(altra) != partenzaIsPC && (visibili == null || !visibili || (visibili && isVisible(partenza, altra, api))))
				{
					dist = distAltra;
					piuVicina = altra;
				}
			}
		return piuVicina;
	}
	/**
	 * Compares every key of mapPosition, dead creatures included, and keeps the first one found at
	 * the smallest distance.
	 */
	public Creatura getCreaturaPiuVicina(Creatura partenza) {
		float[] posPartenza =  mapPosition.get(partenza);
    	Creatura piuVicina  = null; 
    	double dist = 0;
		for (Creatura altra:mapPosition.keySet())
		{
			float[] posAltra = mapPosition.get(altra);
			double distAltra = AdventuroUtils.distance(posPartenza[0],posPartenza[1], posAltra[0],posAltra[1]);
    		if (piuVicina == null || distAltra < dist)
			{
				dist = distAltra;
				piuVicina = altra;
			}
		}
		return piuVicina;
	}
	
	/**
	 * Returns a fresh list of all keys, dead ones included, so changing it does not change
	 * mapPosition.
	 */
	public List<Creatura> getCreature() {
		List<Creatura> res = new ArrayList<Creatura>();
		for (Creatura c:mapPosition.keySet())
			res.add(c);
		return res;
	}
	
	/**
	 * A raggio of 0 or less removes the distance limit. When cerchioSolido is true, centro itself
	 * is included if alive. The distance test is centre to centre and inclusive.
	 */
	public List<Creatura> getCreatureVicino(Creatura centro, double raggio, boolean cerchioSolido) {
		List<Creatura> res = new ArrayList<Creatura>();
		float[] posCentro = mapPosition.get(centro);
		for (Creatura altra:mapPosition.keySet())
		{
			if ((altra == centro && !cerchioSolido) || altra.isDead())
				continue;
			float[] posAltra = mapPosition.get(altra);
			if (raggio <= 0 || (AdventuroUtils.distance(posCentro[0],posCentro[1], posAltra[0],posAltra[1]) <= raggio))
				res.add(altra);
		}
		return res;
	}
	
	public List<Creatura> getCreatureVive() {
		List<Creatura> res = new ArrayList<Creatura>();
		for (Creatura trovato:mapPosition.keySet())
			if (!trovato.isDead())
				res.add(trovato);
		return res;
	}
	public String getEsitoVariabileNome() {
		return esitoVariabileNome;
	}
	public float getLato() {
		return lato;
	}

	public LuceCombatType getLuce() {
		return luce;
	}

	/**
	 * Returns the live map rather than a copy, as getMapInfo and getMapPosition also do, so
	 * callers change the combat state through it.
	 */
	public Map<Creatura, Creatura> getMapIATarget() {
		return mapIATarget;
	}

	public Map<Creatura, InfoCreaturaCombat> getMapInfo() {
		return mapInfo;
	}

	public Map<Creatura, float[]> getMapPosition() {
		return mapPosition;
	}
	/**
	 * Gives the truncated integer average of the mob levels: levels 3, 4 and 4 give 11 / 3 = 3. An
	 * empty mob list makes the division throw ArithmeticException.
	 */
	public int getMobLevel() {
		List<Creatura> mobs = getMobs();
		int res = 0;
		for (Creatura c:mobs)
			res += c.getLivello();
		return res / mobs.size();
	}

	public List<Creatura> getMobs() {
		return creature;
	}
	
	/**
	 * Matches by the mossa's id; null when the creature has no recorded set or nothing matches.
	 */
	public MossaUtilizzo getMossaUtilizzata(Creatura c, String mossaId)
	{
		Set<MossaUtilizzo> mosse = mapMosseUtilizzate.get(c);
		if (mosse != null)
			for (MossaUtilizzo m:mosse)
				if (m.getMossa().getId().equals(mossaId))
					return m;
		return null;
	}

	/**
	 * Accepts points from AdventuroUtils.pointsAlongRay in order and returns the accepted prefix.
	 * A living creature whose square of ±3.75 holds a point stops the walk, with two exceptions.
	 * An ally on partenza's captured side is passed while more than 3.75 points, so at least 4,
	 * remain. Creatures touching the first point are ignored for the rest of the walk.
	 */
	public List<double[]> getMovePath(Creatura partenza, float[] posPartenza, float[] arrivo, GameApi api) {
		List<double[]> res  = new ArrayList<double[]>();
		List<double[]> points  = AdventuroUtils.pointsAlongRay(posPartenza[0],posPartenza[1], arrivo[0],arrivo[1]);
		Set<Creatura> occupanti = new HashSet<Creatura>();
	    Vector2 s1 = new Vector2(posPartenza[0],posPartenza[1]);
 	    Vector2 e1 = new Vector2(arrivo[0],arrivo[1]);
		// Holds the res index of the last point before the ally zone being crossed, or -1 when no
		// zone is being crossed.
		int indexMax = -1;
		int counter = 0;
		boolean isPG = api.isCaptured(partenza);
		for (double[] p:points)
		{
			double x = p[0];
			double y = p[1];
    		counter++;
			boolean notSkip = false;
			for (Creatura altro:mapPosition.keySet())
				if (altro != partenza && !altro.isDead() && !occupanti.contains(altro))
				{
					float[] posAltro = mapPosition.get(altro);
					// With 20 points, an ally can be crossed up to counter 16, where 4 points
					// remain. At counter 17 only 3 remain, 3 > 3.75 fails, and the ally blocks
					// like an enemy.
					if (x >= posAltro[0]-3.75f && x <=  posAltro[0]+3.75f && y >= posAltro[1]-3.75f && y <= posAltro[1]+3.75f)
					{
						// allies far enough from the end of the path can be passed through
						if (points.size() - counter > 3.75f && isPG == api.isCaptured(altro))
						{
				    		notSkip = true;
				    		// Set once on entering the zone. If 7 points were already accepted, it
				    		// becomes 6, so stopping inside the zone cuts the path back to those
				    		// 7.
				    		if (indexMax < 0)
				    			indexMax = res.size()-1;
				    		continue;
						}
						// creatures overlapping the starting point are ignored
						if (res.size() == 0)
						{
							// res is empty only at the first point, because each earlier pass
							// either returns or adds its point.
							occupanti.add(altro);
							continue;
						}
						// The path ends before this point, cut back if an ally zone was being
						// crossed.
						return manageResMovePath(res,indexMax);
					}
				}
			// indexMax survives only while consecutive points stay inside passable allies.
			if (!notSkip) //reset
	    		indexMax = -1;
			// The test uses the whole segment s1–e1 rather than the current point, and ignores
			// api.isBlocked. An obstacle anywhere across the line therefore ends the walk at the
			// first point that reaches this check, before that point is added.
			for (Ostacolo ost:getOstacoli())
			{
				float l = (float)ost.getRaggio() / 2.0f;
		    	float cx = ost.getX();
		    	float cy = ost.getY();
		    	if (ost.getTipo() == OstacoloType.MURO || ost.getTipo() == OstacoloType.CASA)
		    	{
		    		if (Intersector.intersectSegmentPolygon(s1, e1, new Polygon(new float[] {cx-l, cy-l, cx+l, cy-l, cx+l, cy+l, cx-l, cy+l})))
		    			return manageResMovePath(res,indexMax);
		    	}
		    	else if (Intersector.intersectSegmentCircle(s1, e1, new Vector2(cx,cy), l * l))
		    		return manageResMovePath(res,indexMax);
			}
			res.add(p);
		}
		return manageResMovePath(res,indexMax);
	}

	public List<Ostacolo> getOstacoli() {
		return ostacoli;
	}

	public int getPX() {
		int res = 0;
		for (Creatura c:getMobs())
			res += c.getPx();
		return res;
	}

	public InfoCreaturaCombat getProssimaMossa() {
		return prossimaMossa;
	}

	public int getRound() {
		return round;
	}

	public boolean isAddestramento() {
		return addestramento;
	}

	public boolean isCanRetreat() {
		return canRetreat;
	}

	/**
	 * Centre-to-centre distance, inclusive at range.
	 */
	public boolean isInRange(Creatura partenza, Creatura c, double range) {
		float[] a  = mapPosition.get(partenza);
		float[] b  = mapPosition.get(c);
		return AdventuroUtils.distance(a[0],a[1], b[0],b[1]) <= range;
	}

	public boolean isRaggiungibile(Creatura partenza, float[] arrivo, GameApi api) {
		// target is null, so only api.checkCollision can let a crossed opposing creature through.
		return isRaggiungibile(partenza, null, arrivo, api, false);
	}

	public boolean isVisible(Creatura guardato, Creatura bersaglio, GameApi api) {
		// Aims at bersaglio's own position and passes it as target, so bersaglio never hides
		// itself.
		return isRaggiungibile(guardato, bersaglio, mapPosition.get(bersaglio), api, true);
	}

	public void removeMossaUtilizzata(Creatura c, String mossaId)
	{
		Set<MossaUtilizzo> mosse = mapMosseUtilizzate.get(c);
		if (mosse != null)
			for (MossaUtilizzo m:mosse)
				if (m.getMossa().getId().equals(mossaId))
				{
					mosse.remove(m);
					// The break is required: continuing the for-each after removing from the set
					// would throw ConcurrentModificationException.
					break;
				}
	}

	public void setAddestramento(boolean addestramento) {
		this.addestramento = addestramento;
	}
	public void setCanRetreat(boolean canRetreat) {
		this.canRetreat = canRetreat;
	}
	public void setEsitoVariabileNome(String esitoVariabileNome) {
		this.esitoVariabileNome = esitoVariabileNome;
	}
	public void setLuce(LuceCombatType luce) {
		this.luce = luce;
	}
	public void setProssimaMossa(InfoCreaturaCombat prossimaMossa) {
		this.prossimaMossa = prossimaMossa;
	}

	public void setRound(int round) {
		this.round = round;
	}

}
