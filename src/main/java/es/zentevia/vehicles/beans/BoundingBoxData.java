package es.zentevia.vehicles.beans;

/**
 * Size of a vehicle's main stand box: widths along x and z, centred on the stand, and the height
 * from its feet. Vehicles probe the block getXWidth()+0.1 ahead of the stand, so a width above
 * about 1.8 would make the probe skip the block that stops the box.
 */
public class BoundingBoxData {
	
	private final double xWidth;
	private final double zWidth;
	private final double height;
	
	public BoundingBoxData(double xWidth, double zWidth, double height) {
		this.xWidth = xWidth;
		this.zWidth = zWidth;
		this.height = height;
	}
	
	public double getXWidth() {
		return xWidth;
	}
	
	public double getZWidth() {
		return zWidth;
	}
	
	public double getHeight() {
		return height;
	}
}
