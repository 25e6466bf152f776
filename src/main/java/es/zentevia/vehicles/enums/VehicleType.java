package es.zentevia.vehicles.enums;

import es.zentevia.vehicles.beans.BoundingBoxData;
import es.zentevia.vehicles.manager.VehicleManager;

/**
 * The vehicle kinds. getName is the prefix of the main stand's name (getPartName the prefix of
 * its parts), getConfigName builds the config keys, permissions ("<configName>s.") and language
 * keys.
 */
public enum VehicleType {
	BIKE("Bike", "Bike", PlaceLocation.GROUND, true, false, new BoundingBoxData(1.0, 1.0, 1.0)),
	CAR("Car", "Car", PlaceLocation.GROUND, true, false, new BoundingBoxData(1.5, 1.5, 1.5)),
	// The train's box is a plain stand's width: a slope rail lifts it only as far as it has gone into the slope's
	// block, and a wider box would be stopped by the block ahead before it is lifted above it.
	TRAIN("Train", "Train", PlaceLocation.RAILS, true, false, new BoundingBoxData(0.5, 0.5, 2.0)),
	RAFT("Raft", "Raft", PlaceLocation.WATER, false, false, new BoundingBoxData(1.5, 1.5, 0.5)),
	PLANE("Plane", "Plane", PlaceLocation.GROUND, true, false, new BoundingBoxData(1.5, 1.5, 1.5)),
	PARACHUTE("Para", "Parachute", PlaceLocation.AIR, false, true, new BoundingBoxData(1.0, 1.0, 1.0)),
	HELICOPTER("Heli", "Helicopter", PlaceLocation.GROUND, true, false, new BoundingBoxData(1.5, 1.5, 2.0)),
	TANK("Tank", "Tank", PlaceLocation.GROUND, true, false, new BoundingBoxData(1.5, 1.5, 1.5)),
	SUBMARINE("Subma", "Submarine", PlaceLocation.WATER, true, false, new BoundingBoxData(1.5, 1.5, 1.5)),
	BROOM("Broom", "Broom", PlaceLocation.GROUND, false, false, new BoundingBoxData(0.8, 0.8, 1.0)),
	HOVER_BIKE("HBike", "HoverBike", PlaceLocation.GROUND, true, false, new BoundingBoxData(1.0, 1.0, 1.0)),
	SPORT_BIKE("SBike", "SportBike", PlaceLocation.GROUND, true, false, new BoundingBoxData(1.0, 1.0, 1.0)),
	RACING_CAR("RCar", "RacingCar", PlaceLocation.GROUND, true, false, new BoundingBoxData(1.5, 1.5, 1.0)),
	DRILL("Drill", "Drill", PlaceLocation.GROUND, true, false, new BoundingBoxData(1.5, 1.5, 1.5)),
	TRACTOR("Tractor", "Tractor", PlaceLocation.GROUND, true, false, new BoundingBoxData(1.5, 1.5, 2.0)),
	MECHA("Mecha", "Mecha", PlaceLocation.GROUND, true, false, new BoundingBoxData(1.5, 1.5, 2.5));
	
	private final String name;
	private final String configName;
	private final PlaceLocation placeLocation;
	private final boolean usesFuel;
	private final boolean mountOnPlace;
	private final BoundingBoxData boundingBoxData;
	private VehicleManager vehicleManager;
	
	VehicleType(String name, String configName, PlaceLocation placeLocation, boolean usesFuel, boolean mountOnPlace, BoundingBoxData boundingBoxData) {
		this.name = name;
		this.configName = configName;
		this.placeLocation = placeLocation;
		this.usesFuel = usesFuel;
		this.mountOnPlace = mountOnPlace;
		this.boundingBoxData = boundingBoxData;
	}
	
	public String getName() {
		return name;
	}
	
	public String getPartName() {
		return name + "Part";
	}
	
	public String getConfigName() {
		return configName;
	}
	
	public PlaceLocation getPlaceLocation() {
		return placeLocation;
	}
	
	public boolean getUsesFuel() {
		return usesFuel;
	}
	
	public boolean getMountOnPlace() {
		return mountOnPlace;
	}
	
	public BoundingBoxData getBoundingBoxData() {
		return boundingBoxData;
	}
	
	/**
	 * One manager per type, made on first use.
	 */
	public VehicleManager getVehicleManager() {
		if(vehicleManager == null) {
			vehicleManager = new VehicleManager(this);
		}
		return vehicleManager;
	}
}
