/*
 * Flies a broom made of several armor stands. The constructor reads each part's offsets from the
 * stands' ';'-separated custom names, registers the broom in the plugin's damage map and starts a
 * repeating task. Each run of that task reads the rider's steering and space input, sets the main
 * stand's velocity and yaw, and re-places every part and the seat relative to the main stand.
 * dismounted fires an exit event and, unless it is cancelled, stops the task, unregisters the
 * broom and may turn it back into an item. damage and die both route through setHealth or
 * dismounted, and the task counts lastDamageTicks up to throttle hits.
 */
package es.zentevia.vehicles.vehicle;

import es.zentevia.vehicles.VehiclesMain;
import es.zentevia.vehicles.enums.VehicleType;
import es.zentevia.vehicles.events.VehicleCollideEvent;
import es.zentevia.vehicles.events.VehicleExitEvent;
import es.zentevia.vehicles.interfaces.Vehicle;
import es.zentevia.vehicles.utils.EntityUtils;
import es.zentevia.vehicles.vehicletypes.BroomType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public class Broom implements Vehicle{

	/**
	 * -1 means no task is scheduled; dismounted and remove both reset it after cancelling, so the
	 * task is cancelled at most once.
	 */
	private int TaskID = -1;
	
	private ArmorStand mainStand, seatStand, movilityStand;
	
	private double initialZ;
	
	/**
	 * These maps are keyed by part stand and filled once in the constructor; positionPart reads
	 * them. rValues only holds stands whose name has a fifth field.
	 */
	private HashMap<ArmorStand, Vector> vectors = new HashMap<ArmorStand, Vector>();
	private HashMap<ArmorStand, Double> multiplys = new HashMap<ArmorStand, Double>();
	private HashMap<ArmorStand, Float> rValues = new HashMap<ArmorStand, Float>();
	
	private Player p;
	
	private BroomType broomT;
	
	private VehiclesMain pl;
	
	/**
	 * The broom may only climb with space while at or below this height.
	 */
	private int maxY;
	
	public Broom(ArmorStand mainStand, ArmorStand seat, ArmorStand movilityStand, ArrayList<ArmorStand> standList, Player passenger, BroomType t) {
		
		pl = VehiclesMain.getPlugin();
		
		maxY = EntityUtils.getWorldMaxY(mainStand.getWorld()) + 5;
		
		EntityUtils.setGravity(mainStand, true);
		
		EntityUtils.setBoundingBox(mainStand, VehicleType.BROOM.getBoundingBoxData());
		EntityUtils.setBoundingBox(movilityStand, VehicleType.BROOM.getBoundingBoxData());
		
		this.mainStand = mainStand;
		this.stands = standList;
		this.seatStand = seat;
		this.movilityStand = movilityStand;
		// Field 5 of the main stand's ';'-separated custom name; it divides each part's stored Z
		// offset in positionPart, so it must be nonzero.
		this.initialZ = Float.parseFloat(mainStand.getCustomName().split(";")[5]);
		this.movilityStand.eject();
		
		this.p = passenger;
		
		this.broomT = t;
		
		// In each part's name, field 2 is the sideways multiplier, field 3 is an "x/y/z" offset
		// and the optional field 4 is an extra yaw; commas are turned into dots before parsing.
		for (ArmorStand stand : standList) {
			String[] ss = stand.getCustomName().split(";");
			Vector vector = vectorFromString(ss[3]);
			vectors.put(stand, vector);
			multiplys.put(stand, Double.parseDouble(ss[2].replace(',', '.')));
			if(ss.length > 4) {
				rValues.put(stand, Float.parseFloat(ss[4].replace(",", ".")));
			}
		}
		
		// setHealth also mirrors the health onto the seat stand, so the max health must be set
		// first.
		this.mainStand.setMaxHealth(broomT.getMaxHealth());
		this.setHealth(this.mainStand.getHealth());
		
		// The damageMap key is the saved UUID if the stand has one, else the entity UUID;
		// dismounted rebuilds the same key to unregister.
		String savedUUID = EntityUtils.getSavedUUID(this.mainStand);
		if(savedUUID == null)
			savedUUID = this.mainStand.getUniqueId().toString();
		pl.damageMap.put(savedUUID, this);
		
		TaskID = Bukkit.getServer().getScheduler().scheduleSyncRepeatingTask(VehiclesMain.getPlugin(), new Runnable() {
			
			// addX and addZ get identical updates and are zeroed together, so they stay equal and
			// act as one horizontal speed.
			double addX = 0, addZ = 0, toAdd = t.getAcelerationValue();
			Location lastLoc = mainStand.getLocation().clone();
			
			@Override
			public void run() {
				try{
					if (seat.getPassenger() == null)
	                     {
	                         dismounted();
	                         return;
	                     }
					if(!passenger.isOnline()) {
						seat.eject();
						dismounted();
						return;
					}
					
					if(lastDamageTicks < 10)
						lastDamageTicks++;
					
					// The Y is levelled before the distance check. If the broom moved less than
					// its current speed since lastLoc, it probes the block one bounding-box width
					// plus 0.1 ahead; a solid block fires the collide event and zeroes the speed.
					// lastLoc only advances when the move was large enough.
					Location l = mainStand.getLocation().clone();
					Location aux = l.clone();
					aux.setY(lastLoc.getY());
					if(lastLoc.distance(aux) < addX) {
						Block block = l.add(l.getDirection().normalize().multiply(VehicleType.BROOM.getBoundingBoxData().getXWidth() + 0.1)).getBlock();
						if(collide(block.getType(), mainStand.getLocation())) {
							VehicleCollideEvent event = new VehicleCollideEvent(getInstance());
							Bukkit.getPluginManager().callEvent(event);
							addX = 0;
							addZ = 0;
						}
					} else {
						lastLoc = l;
					}
					
					float[] sides = EntityUtils.sidesFront(passenger);
					float turn = sides[0];
					double forward = sides[1];
					
					boolean space = EntityUtils.isSpacePressed(passenger);
					
					// By default the broom sinks at its up speed, but by at least 0.1 per tick: an
					// up speed of 0.05 still gives -0.1. Holding space replaces this with a climb.
					double valueY = -broomT.getUpSpeedValue();
					if(valueY > -0.1)
						valueY = -0.1;
					
					if(space && mainStand.getLocation().getY() <= maxY) {
						valueY = broomT.getUpSpeedValue();
					}
					if(forward > 0) {
						Vector direction = mainStand.getLocation().getDirection();
						double valueX = direction.getX(), valueZ = direction.getZ();
						
						// Acceleration stops once either scaled component would leave the
						// ±maxSpeed range. Facing straight along X with toAdd 0.1 and maxSpeed 1,
						// it stops after about ten ticks.
						if(valueX * addX < t.getMaxSpeed() && valueZ * addZ < t.getMaxSpeed() && valueX * addX > -t.getMaxSpeed() && valueZ * addZ > -t.getMaxSpeed()) {
							addX += toAdd;
							addZ += toAdd;
						}
						
						Vector newVector = new Vector(direction.getX() * addX, valueY, direction.getZ() * addZ);
								
						mainStand.setVelocity(newVector);
					} else {
						Vector direction = mainStand.getLocation().getDirection();
						
						// Coasting loses 0.005 per tick, braking (forward < 0) 0.01, never below
						// zero; 0.1 coasts to a stop in 20 ticks.
						if(addX > 0) {
							addX -= 0.005;
							if(forward < 0)
								addX -= 0.005;
						}
						if(addX < 0)
							addX = 0;
						
						if(addZ > 0) {
							addZ -= 0.005;
							if(forward < 0) {
								addZ -= 0.005;
							}
						}
						if(addZ < 0)
							addZ = 0;
								
						Vector newVector = new Vector(direction.getX() * addX, valueY, direction.getZ() * addZ);
						
						mainStand.setVelocity(newVector);
					}
					
					// The turn input turns the broom by that many degrees each tick.
					float yaw = ( EntityUtils.getYaw(mainStand)) - turn;
					EntityUtils.setYaw(mainStand, yaw);
					
					EntityUtils.setYaw(seat, EntityUtils.getYaw(mainStand));
					
					for (ArmorStand stand : standList) {
						positionPart(stand);
					}
	            	
					// The seat is kept 1.1 blocks below the main stand every tick.
					EntityUtils.setLocation(seat, mainStand.getLocation().clone().subtract(0, 1.1, 0));	

				}catch(Exception e) {}
			}
		}, 0, 0);
	}
	
	/**
	 * Parses "x/y/z" with either decimal separator; for example "0,5/1/-2" gives (0.5, 1, -2).
	 */
	private Vector vectorFromString(String string) {
		Vector v = new Vector();
		String[] ss = string.split("/");
		v.setX(Double.parseDouble(ss[0].replace(',', '.')));
		v.setY(Double.parseDouble(ss[1].replace(',', '.')));
		v.setZ(Double.parseDouble(ss[2].replace(',', '.')));
		return v;
	}
	
	/**
	 * The part is first shifted sideways along the yaw+90 direction by its multiplier. It then has
	 * subtracted a vector whose Y is the stored Y and whose X/Z is the facing direction scaled by
	 * storedZ/initialZ. When storedZ equals initialZ, the part sits one facing-unit behind and
	 * stored-Y below the main stand.
	 */
	private void positionPart(ArmorStand stand) {

		Location l = mainStand.getLocation().clone();
		
		Vector vector = l.getDirection().clone();
		
		Vector addedVector = vectors.get(stand).clone();
		
		double offsetZ = addedVector.getZ();
		
		l.add(getDirection(l.getYaw() + 90, l.getPitch()).multiply(multiplys.get(stand)));
		
		addedVector.setX(vector.getX() * offsetZ / initialZ);
		addedVector.setZ(vector.getZ() * offsetZ / initialZ);
		
		float rValue = 0f;
		
		if(rValues.containsKey(stand)) {
			
			rValue += rValues.get(stand);
			
		}
		
		l = l.subtract(addedVector);
		l.setPitch(stand.getLocation().getPitch());
		l.setYaw(mainStand.getLocation().getYaw() + rValue);
		
		stand.teleport(l);	
	}
	
	/**
	 * Turns yaw and pitch into a unit vector: yaw 0 and pitch 0 give (0,0,1), and yaw 90 gives
	 * (-1,0,0). With yaw+90 it therefore points to the broom's side.
	 */
	private Vector getDirection(float yaw, float pitch) {
        Vector vector = new Vector();
        double rotX = yaw;
        double rotY = pitch;
        vector.setY(-Math.sin(Math.toRadians(rotY)));
        double h = Math.cos(Math.toRadians(rotY));
        vector.setX(-h * Math.sin(Math.toRadians(rotX)));
        vector.setZ(h * Math.cos(Math.toRadians(rotX)));
        return vector;
    }
	
	private ArrayList<ArmorStand> stands;
	
	@Override
	public ArmorStand getMainStand() {
		return mainStand;
	}
	
	@Override
	public void dismounted() {
		

		VehicleExitEvent event = new VehicleExitEvent(p, this);
		Bukkit.getPluginManager().callEvent(event);
		
		if(p.isOnline() && event.isCancelled() && !isDead) {
			// exit was cancelled: put the player back on the seat
			seatStand.setPassenger(p);
			return;
		}
		
		// The rest of the method runs only when the exit is not cancelled, or the player is
		// offline, or the broom is dead.
		if(pl.playerVehicles.containsKey(p))
			pl.playerVehicles.remove(p);
		
		if(TaskID != -1) {
			Bukkit.getScheduler().cancelTask(TaskID);
			TaskID = -1;
		}
		
		String savedUUID = EntityUtils.getSavedUUID(mainStand);
		if(savedUUID == null)
			savedUUID = mainStand.getUniqueId().toString();
		if(pl.damageMap.containsKey(savedUUID))
			pl.damageMap.remove(savedUUID);
		
		if(movilityStand != null)
			EntityUtils.setGravity(movilityStand, false);
		
		// Freezing the main stand and placing the parts one last time leaves them resting where
		// the broom stopped.
		try {
			if(mainStand != null) {
				EntityUtils.setGravity(mainStand, false);
				for (ArmorStand stand : stands) {
					positionPart(stand);
				}
				seatStand.eject();
			}
		} catch(Exception e) {}
		
		if(p.isOnline() && !isDead) {
		
			// The broom is removed if removal on dismount is configured and the player lacks the
			// override, or if the event requested it. Only the owner, whose UUID is field 2 of the
			// main name, or a player with overrideOwner gets the item. Health is read before
			// remove() so it can be stored in the item.
			if((pl.removeOnDismountMap.get(VehicleType.BROOM) && !p.hasPermission("Brooms.overrideRemoveOnDismount")) || event.removeOnDismountSet()) {
				try {
					String[] ss = mainStand.getCustomName().split(";");
					if(p.getUniqueId().toString().equals(ss[2]) || p.hasPermission("Brooms.overrideOwner")) {
						
						double health = mainStand.getHealth();
						this.remove();
						if(pl.vehicleHealthEnabled) {
							VehicleType.BROOM.getVehicleManager().giveItem(p, broomT.getName(), health, 0, new ItemStack[0]);
						}else {
							VehicleType.BROOM.getVehicleManager().giveItem(p, broomT.getName(), new ItemStack[0]);
						}
					}
				}catch(Exception e) {}
			}
		}
	}
	
	@Override
	public void remove() {
		for (ArmorStand stand : stands) {
			stand.remove();
		}
		
		seatStand.remove();

		mainStand.remove();
		

		if(TaskID != -1) {
			Bukkit.getScheduler().cancelTask(TaskID);
			TaskID = -1;
		}
	}
	
	private boolean collide(Material m, Location l) {
		
		// A stand on the ground that is at least half a block above the block floor never collides
		// (for example at Y 64.5).
		if(Math.abs(l.getY() - Math.floor(l.getY())) >= 0.5 && mainStand.isOnGround())
			return false;
		
		
		if(m.isOccluding()){
			return true;
		}
		if(m == Material.GLASS || m.toString().endsWith("_STAINED_GLASS") || m == Material.REDSTONE_BLOCK) {
			return true;
		}
		return false;
	}
	
	private int lastDamageTicks = 0;
	
	@Override
	public void damage(double d) {
		// A hit counts only once the tick counter has reached 10; hits in between are ignored, and
		// an accepted hit restarts the count.
		if(lastDamageTicks == 10) {
			lastDamageTicks = 0;
			double h = mainStand.getHealth();
			
			if((h - d) <= 0) {
				die();
			} else {
				setHealth(h - d);
			}
		}
	}

	@Override
	public void setHealth(double h) {
		
		// Values between 0 and 1 are stored as 1, but the seat uses the raw fraction times 20: 15
		// out of 30 shows 10.
		if(h <= 0) {
			die();
			return;
		}else {
			if(h < 1)
				mainStand.setHealth(1);
			else
				mainStand.setHealth(h);
		}
		
		double percentage = h / broomT.getMaxHealth();
		
		seatStand.setHealth(percentage * 20);
		
	}
	
	private boolean isDead = false;
	
	private void die() {
		// isDead is set before dismounted, so the rider is not put back and no item is given.
		isDead = true;
		Location l = mainStand.getLocation().clone();
		l.getWorld().spawnParticle(Particle.EXPLOSION_HUGE, l, 1);
		p.sendMessage(pl.getLang().getValue("broom-destroyed"));
		if(pl.soundsEnabled)l.getWorld().playSound(l, Sound.ENTITY_GENERIC_EXPLODE, pl.broomExplodeVolume, 1);
		if(pl.playerVehicles.containsKey(p))
			pl.playerVehicles.remove(p);
		this.dismounted();
		this.remove();
	}
	
	@Override
	public VehicleType getType() {
		return VehicleType.BROOM;
	}
	
	@Override
	public long getInteractBlockingTime() {
		return 20;
	}

	@Override
	public void onDriverRightClick() {
		
	}

	@Override
	public void onDriverLeftClick() {
		
	}
	
	public Vehicle getInstance() {
		return this;
	}

	@Override
	public void setFuel(double fuel) {
		
	}

	@Override
	public double getFuel() {
		return 0.0;
	}
	
	@Override
	public List<Player> getRidingPlayers() {
		// The list only ever holds the one rider.
		ArrayList<Player> list = new ArrayList<>();
		list.add(p);
		return list;
	}
}
