/*
 * Describes an area for an info request. The InfoAreaType passed at construction says what kind of
 * information is wanted, and void setters then fill whichever fields apply, such as bounds,
 * midpoint, slots, tags, title, description and four dimensions. Boxed fields that were never set
 * stay null, while the float dimensions default to 0.
 */
package mm.adventuro.api.results;

import java.util.HashSet;
import java.util.Set;

import mm.adventuro.enums.APIErrorResultType;
import mm.adventuro.enums.AreaType;
import mm.adventuro.enums.InfoAreaType;

public class AreaInfoResult extends BaseResult
{
	/**
	 * These are boxed Floats, so an unset bound reads as null rather than 0.
	 */
	private Float lowerBound;
	private Float upperBound;

	private Float midpoint;
	private Integer[] slots;
	
	private Set<String> tags;
	
	private String title;	
	private String description;
	
	private AreaType areaType;
	
	private float width;
	private float height;
	private float depth;
	private float weight;
	
	private InfoAreaType infoType;

	public AreaInfoResult(InfoAreaType infoType)
	{
		super(APIErrorResultType.OK);
		
		this.infoType = infoType;
	}

	public float getWidth()
	{
		return width;
	}

	public void setWidth(float width)
	{
		this.width = width;
	}

	public void setLowerBound(Float lowerBound)
	{
		this.lowerBound = lowerBound;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public void setAreaType(AreaType areaType)
	{
		this.areaType = areaType;
	}

	public void setSlots(Integer[] slots)
	{
		this.slots = slots;
	}

	/**
	 * Replaces any earlier tags with a fresh set. A null array yields an empty set rather than
	 * null. Repeated tags collapse, so {"a","a","b"} gives a two-element set.
	 */
	public void setTags(String[] tags)
	{
		this.tags = new HashSet<String>();
		
		if(tags != null)
			for(String tag: tags)
				this.tags.add(tag);
	}

	public float getHeight()
	{
		return height;
	}

	public void setHeight(float height)
	{
		this.height = height;
	}

	public void setUpperBound(Float upperBound)
	{
		this.upperBound = upperBound;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public float getDepth()
	{
		return depth;
	}

	public void setDepth(float depth)
	{
		this.depth = depth;
	}

	public void setMidpoint(Float midpoint)
	{
		this.midpoint = midpoint;
	}

	public float getWeight()
	{
		return weight;
	}

	public void setWeight(float weight)
	{
		this.weight = weight;
	}

	public String getTitle()
	{
		return title;
	}

	public String getDescription()
	{
		return description;
	}

	public AreaType getAreaType()
	{
		return areaType;
	}

	public InfoAreaType getInfoType()
	{
		return infoType;
	}

	public Float getLowerBound()
	{
		return lowerBound;
	}

	public Float getUpperBound()
	{
		return upperBound;
	}

	public Integer[] getSlots()
	{
		return slots;
	}

	public Set<String> getTags()
	{
		return tags;
	}

	public Float getMidpoint()
	{
		return midpoint;
	}
}
