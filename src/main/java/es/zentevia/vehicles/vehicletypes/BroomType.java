package es.zentevia.vehicles.vehicletypes;

/**
 * One configured model of a broom (a key of its config section), as VehiclesMain.loadConfiguration
 * builds it. The items are what VehicleManager.spawn puts on the model's stands.
 */
public class BroomType extends SubType {

	private final double maxSpeed;
	private final double acelerationValue;
	private final double upSpeedValue;

	public BroomType(double maxSpeed, String name, String displayName, double acelerationValue, double upSpeedValue, double maxHealth, String permission) {
		super(name, displayName, permission, maxHealth, 0);
		this.maxSpeed = maxSpeed;
		this.acelerationValue = acelerationValue;
		this.upSpeedValue = upSpeedValue;
	}

	public double getMaxSpeed() {
		return maxSpeed;
	}

	public double getAcelerationValue() {
		return acelerationValue;
	}

	public double getUpSpeedValue() {
		return upSpeedValue;
	}
}
