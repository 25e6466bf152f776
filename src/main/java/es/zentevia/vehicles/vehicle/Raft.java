/*
 * Runs a player-ridden raft made of several armor stands. The constructor reads each part's offset
 * and multiplier from its semicolon-separated custom name, registers the raft in the plugin's
 * damage map, and starts a repeating sync task. Each run of that task first checks that the rider
 * is still seated and online. It then speeds up or slows down along the main stand's facing while
 * in water, turns the raft by the rider's side input, and re-places every part and the seat
 * relative to the main stand. dismounted fires a cancellable exit event, stops the task, closes
 * storage, unregisters the raft and may return it as an item, while die marks the raft dead before
 * dismounting and removing its entities.
 */
package es.zentevia.vehicles.vehicle;

import es.zentevia.vehicles.VehiclesMain;
import es.zentevia.vehicles.beans.StorageVehicle;
import es.zentevia.vehicles.enums.VehicleType;
import es.zentevia.vehicles.events.VehicleExitEvent;
import es.zentevia.vehicles.interfaces.Vehicle;
import es.zentevia.vehicles.utils.EntityUtils;
import es.zentevia.vehicles.vehicletypes.RaftType;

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
import org.bukkit.util.Vector;

public class Raft extends StorageVehicle implements Vehicle{
	
	/**
	 * Scheduler id of the movement task; -1 means no task is running, which dismounted and remove
	 * check before cancelling and then restore.
	 */
	private int TaskID = -1;
	
	private ArmorStand mainStand;
	/**
	 * Parts re-placed by positionPart on each run; every part needs an entry in vectors and
	 * multiplys, filled by the constructor.
	 */
	private ArrayList<ArmorStand> stands;
	private ArmorStand seatStand;
	private ArmorStand movilityStand;
		
	private double initialZ;
	/**
	 * Per-part offset parsed from name field 3 ("x/y/z"); multiplys holds name field 2, the
	 * sideways distance used by positionPart.
	 */
	private HashMap<ArmorStand, Vector> vectors = new HashMap<>();
	private HashMap<ArmorStand, Double> multiplys = new HashMap<>();

	/**
	 * The single rider; dismounted, die and getRidingPlayers all act on this player.
	 */
	private Player player;
		
	private RaftType raftType;
	
	private VehiclesMain plugin;

		
	public Raft(ArmorStand main, ArmorStand seatStand, ArmorStand movilityStand, ArrayList<ArmorStand> list, Player p, RaftType type) {
		super(main);
		plugin = VehiclesMain.getPlugin();
		EntityUtils.setBoundingBox(main, VehicleType.RAFT.getBoundingBoxData());
		EntityUtils.setGravity(main, true);
		mainStand = main;
		stands = list;
		this.seatStand = seatStand;
		this.movilityStand = movilityStand;
		// Field 5 of the main stand's semicolon-separated name is the reference Z that
		// positionPart divides by, so it must be nonzero.
		initialZ = Float.parseFloat(main.getCustomName().split(";")[5]);
		// Nothing is left riding the movement stand, whose location the seat is moved to on each
		// run.
		this.movilityStand.eject();
		player = p;
		this.raftType = type;
		
		// Each part name needs at least four semicolon fields; decimal commas become points, so
		// "0,5" parses as 0.5.
		for(ArmorStand stand : list) {
			String[] data = stand.getCustomName().split(";");
			
			Vector vector = vectorFromString(data[3]);
			
			vectors.put(stand, vector);
			multiplys.put(stand, Double.parseDouble(data[2].replace(",", ".")));
		}
		
		this.mainStand.setMaxHealth(this.raftType.getMaxHealth());
		// setHealth also rescales the seat stand's health, so it runs after the max health is set.
		setHealth(this.mainStand.getHealth());
		
		// The damage-map key is the saved UUID if present, otherwise the main stand's own UUID;
		// dismounted rebuilds the same key to remove the entry.
		String uuid = EntityUtils.getSavedUUID(this.mainStand);
		
		if(uuid == null) {
			uuid = this.mainStand.getUniqueId().toString();
		}
		
		plugin.damageMap.put(uuid, this);
				
		TaskID = Bukkit.getServer().getScheduler().scheduleSyncRepeatingTask(plugin, new Runnable(){
			@SuppressWarnings("unused")
			double addX = 0;
			@SuppressWarnings("unused")
			double addZ = 0;
			double toAdd = type.getAcelerationValue();
			// Only advanced when the raft has moved at least addX horizontally since the last
			// update.
			Location lastLoc = mainStand.getLocation().clone();
				@SuppressWarnings("unused")
				public void run() {
					try {
						// An empty seat or an offline rider ends the ride, and dismounted cancels
						// this task.
						if(seatStand.getPassenger() == null) {
							dismounted(); 
							return;
						} else if(!p.isOnline()) {
							seatStand.eject();
							dismounted();
							return;
						}
					
						// Counts up to 10; damage applies a hit only at 10 and then resets the
						// count, so hits less than 10 runs apart are ignored.
						if(lastDamageTicks < 10) {
							lastDamageTicks++;
						}
						
						
						Location currentLoc = mainStand.getLocation().clone();
						Location currLocCopy = currentLoc.clone();
						// Y is copied from lastLoc so that only horizontal movement is measured.
						currLocCopy.setY(lastLoc.getY());

						// Barely moved since last tick: stop if a solid block is right in front
						if(lastLoc.distance(currLocCopy) < addX) {
							Vector vector = currentLoc.getDirection();

							// Probes a point one box width plus 0.1 ahead along the facing, e.g.
							// 1.1 blocks for a width of 1; a solid block there zeroes the speed.
							if(currentLoc.add(vector.normalize().multiply(VehicleType.RAFT.getBoundingBoxData().getXWidth()+0.1)).getBlock().getType().isSolid()) {
								addX=0;
								addZ=0;
							}
						} else {
							lastLoc = currentLoc;
						}
						
						// Index 0 is used as the turn amount; for index 1, a positive value
						// accelerates and a negative value doubles the braking.
						float sideVal[] = EntityUtils.sidesFront(p);
						
						float sides = sideVal[0];
						
						double y = 0;
						
						
						// With water 0.3 above the stand, vertical speed is fixed at 0.01 so the
						// raft rises slowly; otherwise its current vertical velocity is kept.
						if(mainStand.getLocation().clone().add(0, 0.3, 0).getBlock().getType() == Material.WATER) {
							y = 0.01;
						} else {
							y = mainStand.getVelocity().getY();
						}
						
						// Thrust and braking apply only while the stand's own block is water;
						// elsewhere the task leaves the velocity alone.
						if(mainStand.getLocation().getBlock().getType() == Material.WATER) {
							if(sideVal[1] > 0) {
								Vector v = mainStand.getLocation().getDirection();
								
								double vX = v.getX();
								double vZ = v.getZ();
								
								// Speed grows only while each facing component times speed lies
								// inside ±maxSpeed, e.g. maxSpeed 0.5, facing x 1.0, addX 0.4
								// passes and addX becomes 0.4 plus toAdd.
								if(vX*addX<type.getMaxSpeed() && vZ*addZ<type.getMaxSpeed() && vX*addX>(-type.getMaxSpeed()) && vZ*addZ>(-type.getMaxSpeed())) {
									addX+=toAdd;
									addZ+=toAdd;
								}
								
								mainStand.setVelocity(new Vector(v.getX() * (addX),y,v.getZ() * (addZ)));
							} else {
								Vector v = mainStand.getLocation().getDirection();
								
								// Without forward input, speed decays by 0.005 per run, or 0.01
								// with reverse input, and is clamped at 0: 0.012 reversing gives
								// 0.002, then 0.
								if(addX > 0) {
									addX = addX-0.005;
									
									if(sideVal[1] < 0)
										addX = addX-0.005;
								}
								
								if(addX < 0.0)
									addX = 0.0;
								
								if(addZ > 0) {
									addZ = addZ-0.005;
									
									if(sideVal[1] < 0)
										addZ = addZ-0.005;
								}
								
								if(addZ < 0.0)
									addZ = 0.0;
								
								mainStand.setVelocity(new Vector(v.getX() * (addX),y,v.getZ() * (addZ)));
							}
						}
						
						// The turn is applied to the main stand and then copied to the seat, so
						// both face the same way before the parts are placed.
						float yaw = EntityUtils.getYaw(mainStand) - sides;
						EntityUtils.setYaw(mainStand, yaw);
						
						EntityUtils.setYaw(seatStand, EntityUtils.getYaw(mainStand));
						
						
						for(ArmorStand stand : list) {
							positionPart(stand);
						}						
												
						// The seat follows the movement stand last, after all parts are in place.
						EntityUtils.setLocation(seatStand, movilityStand.getLocation());
					} catch(Exception e) { }
				}
		}, 0, 0);
	}
	
	/**
	 * Accepts comma or point decimals, e.g. "1,5/0/-2" gives (1.5, 0, -2); fewer than three parts
	 * throws.
	 */
	private Vector vectorFromString(String value) {
		Vector vector = new Vector();
		
		String[] vectString = value.split("/");
	
		vector.setX(Double.parseDouble(vectString[0].replace(",", ".")));
		vector.setY(Double.parseDouble(vectString[1].replace(",", ".")));
		vector.setZ(Double.parseDouble(vectString[2].replace(",", ".")));
		
		return vector;
	}
		
	/**
	 * Moves the part sideways from the main stand by its multiplier along yaw-90, then back along
	 * the facing by offsetZ/initialZ and down by the stored Y. For example, an offset z of 2 with
	 * initialZ 4 moves it half a facing unit back.
	 */
	private void positionPart(ArmorStand stand) {
		Location locationToTeleport = mainStand.getLocation().clone();
		Vector direction = locationToTeleport.getDirection().clone();
		
		Vector v = vectors.get(stand).clone();
				
		double offsetZ = v.getZ();
						
		locationToTeleport.add(getDirection(locationToTeleport.getYaw()-90, locationToTeleport.getPitch()).multiply(multiplys.get(stand)));
		
		v.setX(direction.getX() * offsetZ/initialZ);
		v.setZ(direction.getZ() * offsetZ/initialZ);
				
		locationToTeleport.setPitch(mainStand.getLocation().getPitch());
		locationToTeleport.setYaw(mainStand.getLocation().getYaw());
		
		stand.teleport(locationToTeleport.subtract(v));
	}
	
	/**
	 * Unit vector from yaw and pitch in degrees: yaw 0 and pitch 0 give (0,0,1), yaw -90 gives
	 * (1,0,0).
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

	@Override
	public ArmorStand getMainStand() {
		return mainStand;
	}
	
	/**
	 * Steps down one block at a time toward the world's minimum Y and puts the stand on top of the
	 * first solid or water block; nothing happens if the stand is already in water or not above
	 * that minimum.
	 */
	private void teleportToNearestBlock() {
		int minY = EntityUtils.getWorldMinY(mainStand.getWorld());
		
		if(mainStand.getLocation().getY() > minY && mainStand.getLocation().getBlock().getType()!=Material.WATER ) {
			for(double i = mainStand.getLocation().getY(); i > minY; i--) {
				Location currLoc = mainStand.getLocation().clone();
				currLoc.setY(i);

				Block block = currLoc.getBlock();
				if(block.getType().isSolid() || block.getType() == Material.WATER) {
					currLoc.setY(block.getY()+1);
					mainStand.teleport(currLoc);
					EntityUtils.setLocation(mainStand, currLoc);
					
					return;
				}
			}
		}
		
	}
	@Override
	public void dismounted() {
		VehicleExitEvent exitEvent = new VehicleExitEvent(player, this);
		
		Bukkit.getPluginManager().callEvent(exitEvent);
		
		// A cancelled exit puts the rider back in the seat, unless the rider is offline or the
		// raft is dead.
		if(player.isOnline() && exitEvent.isCancelled() && !isDead) {
			seatStand.setPassenger(player);
			return;
		}
		
		if(plugin.playerVehicles.containsKey(player)) {
			plugin.playerVehicles.remove(player);
		}
		
		// Runs only while the task exists, so the raft is grounded and the task stopped a single
		// time.
		if(TaskID != -1) {
			teleportToNearestBlock();
			Bukkit.getScheduler().cancelTask(TaskID);
			TaskID=-1;
		}
						
		super.closeStorage(false);
		
		String uuid = EntityUtils.getSavedUUID(mainStand);
		
		if(uuid == null) {
			uuid = mainStand.getUniqueId().toString();
		}
		
		if(plugin.damageMap.containsKey(uuid))
			plugin.damageMap.remove(uuid);
						
		// Gravity is turned off so the parked stands hold the positions set below.
		if(movilityStand != null) {
			EntityUtils.setGravity(movilityStand, false);
		}
		
		try {
			if(mainStand != null) {
				EntityUtils.setGravity(mainStand, false);
				
				for(ArmorStand stand : stands) {
					positionPart(stand); 
				}
										
				seatStand.eject();
				EntityUtils.setLocation(seatStand, movilityStand.getLocation());
			}
		} catch(Exception e) { }
		
		// The raft is returned as an item only if rafts are removed on dismount and the rider
		// lacks the override permission, or if the event asked for removal.
		if(player.isOnline() && !isDead) {
			if((plugin.removeOnDismountMap.get(VehicleType.RAFT) && !player.hasPermission("Rafts.overrideRemoveOnDismount"))
					|| exitEvent.removeOnDismountSet()) {
				
				try {
					String[] data = mainStand.getCustomName().split(";");
									
					// Name field 2 of the main stand holds the owner's UUID; health is read before
					// remove deletes the stand.
					if(player.getUniqueId().toString().equals(data[2]) || player.hasPermission("Rafts.overrideOwner")) {
						double health = mainStand.getHealth();
						remove();
												
						if(plugin.vehicleHealthEnabled)
							VehicleType.RAFT.getVehicleManager().giveItem(player, raftType.getName(), health, 0.0, super.getInventory().getContents());
						else 
							VehicleType.RAFT.getVehicleManager().giveItem(player, raftType.getName(), super.getInventory().getContents());
						
					}
				} catch(Exception e) { }
								
			}
		}
	}

	@Override
	public void remove() {
		for(ArmorStand stand : stands) {
			stand.remove();
		}

		seatStand.remove();
		
		mainStand.remove();
		
		if(TaskID!=-1) {
			Bukkit.getScheduler().cancelTask(TaskID);
			TaskID=-1;
		}
	}
	
	private int lastDamageTicks = 0;
	
	@Override
	public void damage(double damage) {
		if(lastDamageTicks==10) {
			lastDamageTicks = 0;
			
			double rHealth = mainStand.getHealth();
			
			if(rHealth - damage <= 0) {
				die();
			} else 
				setHealth(rHealth - damage);
		}
		
	}
	
	@Override
	public void setHealth(double health) {
		// Health between 0 and 1 is stored as 1; the seat shows the fraction of max health on a 0
		// to 20 scale, e.g. 15 of 30 gives 10.
		if(health <= 0.0) {
			die();
		} else {
			if(health < 1) {
				mainStand.setHealth(1);
			} else mainStand.setHealth(health);
			
			double seatStandHealth = health / raftType.getMaxHealth();
			
			seatStand.setHealth(seatStandHealth * 20);
			
			if(seatStandHealth < 1) {
				seatStandHealth = 1.0;
			}
		}
	}
	
	private boolean isDead = false;
	
	private void die() {
		// Set first so that dismounted skips both reseating and item return.
		isDead = true;
		
		Location loc = mainStand.getLocation().clone();
		
		loc.getWorld().spawnParticle(Particle.EXPLOSION_HUGE, loc, 1);
		
		player.sendMessage(plugin.getLang().getValue("raft-destroyed"));
		
		if(plugin.soundsEnabled)
			loc.getWorld().playSound(loc, Sound.ENTITY_GENERIC_EXPLODE, plugin.raftExplodeVolume, 1);
		
		if(plugin.playerVehicles.containsKey(player)) {
			plugin.playerVehicles.remove(player);
		}
				
		// Items drop at the rider's location, only when storage is enabled for rafts.
		if(plugin.storageEnabledMap.get(getType()))
			super.dropItems(player.getLocation());
		
		dismounted();
		remove();
	}

	@Override
	public VehicleType getType() {
		return VehicleType.RAFT;
	}

	@Override
	public void onDriverRightClick() {
		if(plugin.storageEnabledMap.get(getType())) {
			super.openStorage(player);
		}
	}

	@Override
	public void onDriverLeftClick() { }

	@Override
	public void setFuel(double amount) {	}

	@Override
	public double getFuel() {
		return 0;
	}

	@Override
	public List<Player> getRidingPlayers() {
		ArrayList<Player> list = new ArrayList<>();
		
		list.add(player);
		
		return list;
	}

	@Override
	public long getInteractBlockingTime() {
		return 20L;
	}

}
