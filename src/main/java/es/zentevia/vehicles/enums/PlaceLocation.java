package es.zentevia.vehicles.enums;

/**
 * Where a vehicle item may be placed: on a block, on water, in the air or on rails.
 */
public enum PlaceLocation {
	GROUND, WATER, AIR, RAILS
}
