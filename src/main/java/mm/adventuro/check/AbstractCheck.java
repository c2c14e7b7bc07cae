package mm.adventuro.check;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;

import mm.adventuro.checks.PartyCondition;

/**
 * Astrazione comune a tutti i tipi di check.
 *
 */
@JsonTypeInfo(
		  use = JsonTypeInfo.Id.CLASS, 
		  include = JsonTypeInfo.As.PROPERTY, 
		  property = "@class")
public abstract class AbstractCheck implements Serializable, PartyCondition {
	
}
