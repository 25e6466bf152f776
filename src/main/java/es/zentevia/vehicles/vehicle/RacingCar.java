package es.zentevia.vehicles.vehicle;

import es.zentevia.vehicles.VehiclesMain;
import es.zentevia.vehicles.beans.StorageVehicle;
import es.zentevia.vehicles.enums.VehicleType;
import es.zentevia.vehicles.events.VehicleCollideEvent;
import es.zentevia.vehicles.events.VehicleExitEvent;
import es.zentevia.vehicles.interfaces.Vehicle;
import es.zentevia.vehicles.utils.EntityUtils;
import es.zentevia.vehicles.utils.MaterialUtils;
import es.zentevia.vehicles.vehicletypes.RacingCarType;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

/**
 * Vehicle class for Racing Car
 *
 */
public class RacingCar extends StorageVehicle implements Vehicle {

	/**
	 * -1 means no repeating task is scheduled.
	 */
	private int TaskID = -1 ;
	
	private ArmorStand mainStand;
	private ArrayList<ArmorStand> stands;
	private ArmorStand seatStand;
	private ArmorStand movilityStand;
	private double initialZ;
	private HashMap<ArmorStand, Vector> vectors = new HashMap<ArmorStand, Vector>();
	private HashMap<ArmorStand, Double> multiplys = new HashMap<ArmorStand, Double>();
	private HashMap<ArmorStand, Float> rValues = new HashMap<ArmorStand, Float>();
	private Player p;
	private RacingCarType racingCarT;
	private VehiclesMain pl;
	private double currentFuel;
	
	public RacingCar(ArmorStand mainStand, ArmorStand seat, ArmorStand movilityStand, ArrayList<ArmorStand> standList, Player passenger, RacingCarType t) {
		super(mainStand);
		this.pl = VehiclesMain.getPlugin();
		
		EntityUtils.setBoundingBox(mainStand, VehicleType.RACING_CAR.getBoundingBoxData());
		EntityUtils.setGravity(mainStand, true);
		
		this.mainStand = mainStand;
		this.stands = standList;
		this.seatStand = seat;
		this.movilityStand = movilityStand;
		String[] nameSplit = mainStand.getCustomName().split(";");
		// The main stand name must hold at least six ";" fields. Field 5 divides every part offset
		// in positionPart, so zero gives infinite or NaN positions. Unlike the part fields,
		// no comma is replaced here.
		this.initialZ = Float.parseFloat(nameSplit[5]);
		this.movilityStand.eject();
		this.p = passenger;
		this.racingCarT = t;
		
		if (this.pl.fuelEnabled) {
			this.currentFuel = EntityUtils.getCurrentFuel(this.mainStand, this.racingCarT);
		}
		
		for (ArmorStand s : standList) {
			
			// Part stand names carry the sideways multiplier in field 2 (comma decimals allowed),
			// an "x/y/z" offset in field 3 and an optional rotation offset in field 4. Without
			// field 4 the stand gets no rotation offset.
			String [] sData = s.getCustomName().split(";");
			
			Vector v = vectorFromString(sData[3]);
			this.vectors.put(s, v);
			
			this.multiplys.put(s, Double.parseDouble(sData[2].replace(",", ".")));
			
			if (sData.length > 4)
				this.rValues.put(s, Float.parseFloat(sData[4].replace(",", ".")));
		}
		
		// Set the health
		mainStand.setMaxHealth(t.getMaxHealth());
		// Syncs the seat stand's health with the main stand at spawn.
		setHealth(mainStand.getHealth());

		String savedUUID = EntityUtils.getSavedUUID(mainStand);
		if (savedUUID == null)
			savedUUID = mainStand.getUniqueId().toString();
		// The key must match the one rebuilt in dismounted() for removal to work.
		this.pl.damageMap.put(savedUUID, this);

		// The counters above assume one run per tick, so 20 runs are one second.
		this.TaskID = org.bukkit.Bukkit.getServer().getScheduler().scheduleSyncRepeatingTask(VehiclesMain.getPlugin(),new Runnable() {

			double addX = 0;
			double addZ = 0;
			double lastY = 0;
				
			// Acceleration of the vehicle
			double toAdd = t.getAcelerationValue();
			// Last location of the vehicle, to detect when it is blocked
			Location lastLoc = mainStand.getLocation().clone();
			
			// How much ticks since last engine sound played
			int soundTicks = 0;
			
			// Every 20 ticks, we check the current fuel
			int fuelTicks = 0;
			// Since control messages are sent in the actionbar, just send them once per second
			int timeUntilFuelMessage = 0;
			
			// Are sounds enabled?
			private final boolean soundEnabled = pl.soundsEnabled;
			
			@Override
			public void run() {
				try {
					if (pl.fuelEnabled) {
						fuelTicks++;
						
						if (fuelTicks == 20) {
							fuelTicks = 0;
							if (currentFuel > 0)
								currentFuel = currentFuel - t.getFuelWasteSpeed();
							// The clamp keeps fuel at exactly 0, which the == 0 test below relies
							// on.
							if (currentFuel < 0)
								currentFuel = 0;
						}
					}
					
					if (seat.getPassenger() == null) {
						dismounted();
						return;
					}
					
					// Just to avoid bugs
					if (!passenger.isOnline()) {
						seat.eject();
						dismounted();
						return;
					}
					
					// Counts up to 10 and stops; damage() applies a hit only at 10 and resets it,
					// so at most one hit lands per 10 runs.
					if (lastDamageTicks < 10)
						lastDamageTicks++;
					
					final float[] directionSide = EntityUtils.sidesFront(passenger);
					float rotFactorSide = directionSide[0];
					double forwardForceStand = directionSide[1];
					
					
					// Treated as blocked when the car moved less than addX since the last
					// unblocked run. A zero or negative addX never exceeds a distance, so this
					// check only runs while moving forward, and lastLoc is updated only when not
					// blocked.
					double travelled = lastLoc.distance(mainStand.getLocation());
					Location locC = mainStand.getLocation().clone();
					if (travelled < addX)  {
						// The block just in front of the vehicle's bounding box
						Block toCheck = locC.add(locC.getDirection().normalize().multiply(VehicleType.RACING_CAR.getBoundingBoxData().getXWidth() + 0.1)).getBlock();
						
						// If the block in front can be climbed and the vehicle is going forward
						if (MaterialUtils.canGoUp(mainStand, toCheck, mainStand.getLocation())
						&& ((forwardForceStand > 0 && currentFuel > 0) || !pl.fuelEnabled)) {
						    Location racingCarLoc = mainStand.getLocation().clone();
						    
						    // Put the racing car just above the highest point of the block
						    racingCarLoc.setY(toCheck.getBoundingBox().getMaxY() + 0.1);
						    EntityUtils.setLocation(mainStand, racingCarLoc);
						}
						// Check if is colliding withs something
						else {
							// Check if collides with solid or not
							if (collide(toCheck.getType(), mainStand.getLocation())) {
								// Collide event callback
								VehicleCollideEvent event = new VehicleCollideEvent(getInstance());
								Bukkit.getPluginManager().callEvent(event);
						    	
						    	// Stop the vehicle
						    	addX = 0.0;
					    		addZ = 0.0;
							}
						}
					}
					// Set the actual location as the last iteration
					else
						lastLoc = locC;
					
					// If the vehicle needs fuel to run
					if (pl.fuelEnabled) {
						// If fuel is depleted
						 if (currentFuel == 0) {
							 // If RC is accelerating or moving point sides, show empty message
							if (forwardForceStand != 0.0
							|| rotFactorSide != 0.0) {
								// One countdown is shared by the empty message and the fuel bar:
								// set to 20, then counted down, so a message shows once every 21
								// runs.
								if (timeUntilFuelMessage == 0) {
									timeUntilFuelMessage = 20;
									// Empty message (just in case, or in case that fuel runs out
									p.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(pl.getLang().getValue("vehicle-fuel-empty")));
								}
								else
									timeUntilFuelMessage--;
							}
							// Stop the movement of the vehicle
							forwardForceStand = 0.0;
							rotFactorSide = 0f;
							// Stop sound
							soundTicks = 0;
						}
						 // If fuel bar message is enabled show the message
						else {
							if (pl.fuelBarEnabled) {
								if (timeUntilFuelMessage == 0) {
									timeUntilFuelMessage = 20;
									// Fuel percentage
									double percentage = currentFuel * 100 / racingCarT.getFuelCapacity();
									// Icon bar type fuel bar
									if (pl.fuelBarType != 1) {
										String bar = pl.getLang().getValue("vehicle-fuel-iconBar-prefix");
										
										int barSize = pl.iconFuelBarSize;
										// Truncated toward zero. With 10 icons and 25% fuel, 2.5
										// becomes 2 filled and 8 empty icons.
										int iconsToShow = (int) (barSize * (percentage/100));
										for (int u = 0; u < barSize; u++) {
											if (iconsToShow > u)
												bar += pl.getLang().getValue("vehicle-fuel-iconBar-icon");
											else
												bar += pl.getLang().getValue("vehicle-fuel-iconBar-emptyIcon");
										}
										
										bar += pl.getLang().getValue("vehicle-fuel-iconBar-suffix");
										p.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(bar));
									}
									// Information bar type fuel bar
									else {
										// A full tank prints "100"; otherwise "#.##" turns 33.333
										// into "33.33".
										String percentageTxt = "100";
										if (currentFuel < racingCarT.getFuelCapacity())
											percentageTxt = new DecimalFormat("#.##").format(percentage);
										
										p.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(pl.getLang().getValue("vehicle-fuel-bar").replace("<fuelPercentage>", percentageTxt)));
									}
								}
								else
									timeUntilFuelMessage--;
							}
						}
					}
					
					// If there is fuel, continue with the actual drive functionality
					lastY = mainStand.getVelocity().getY();
					// If mainStand is forward
					if (forwardForceStand > 0) {
						Vector direction = mainStand.getLocation().getDirection();
						double dirX = direction.getX();
						double dirZ = direction.getZ();
						
						// Each component is limited by its product with the facing direction, and
						// the check comes before the add, so speed can overshoot by one toAdd.
						// Facing straight along X (dirZ 0) only addX is limited.
						if ((addX*dirX) < t.getMaxSpeed() && (addZ*dirZ) < t.getMaxSpeed() 
						&& (addX*dirX) > -t.getMaxSpeed() && (addZ*dirZ) > -t.getMaxSpeed()) {
							addX += toAdd;
							addZ += toAdd;
						}
						mainStand.setVelocity(new Vector(direction.getX()*addX, lastY, direction.getZ()*addZ));
					} else {
						Vector direction = mainStand.getLocation().getDirection();
						
						// Handles the deceleration
						// If not yet past the max backwards speed
						if (addX > -racingCarT.getMaxBackwardsSpeed() - toAdd) {
							// If forwardForce is press (back press
							if (forwardForceStand < 0) {
								if (addX < 0)
									addX -= toAdd/2;
								else
									addX -= toAdd * (forwardForceStand * -3.5);
							}
							// If from a press back, now not pressed
							else if (forwardForceStand == 0 && addX < 0)
								addX += toAdd;
							// Normal decceleration because front force is not pressed
							else if (addX > 0){
								if (addX < toAdd)
									addX = 0.0;
								else
									addX -= toAdd;
							} else {
								if (addX > -toAdd)
									addX = 0.0;
								else
									addX += toAdd;
							}
						} 
						// If not yet past the max backwards speed
						if (addZ > -racingCarT.getMaxBackwardsSpeed() - toAdd) {
							// If forwardForce is press (back press
							if (forwardForceStand < 0) {
								if (addZ < 0)
									addZ -= toAdd/2;
								else
									addZ -= toAdd * (forwardForceStand * -3.5);
							}
							// If from a press back, now not pressed
							else if (forwardForceStand == 0 && addZ < 0)
								addZ += toAdd;
							// Normal decceleration
							else if (addZ > 0){
								if (addZ < toAdd)
									addZ = 0;
								else
									addZ -= toAdd;
							} else {
								if (addZ > -toAdd)
									addZ = 0.0;
								else
									addZ += toAdd;
							}
						} 
						
						// Handles backwards max speed
						if (addX < -racingCarT.getMaxBackwardsSpeed()) {
							addX = -racingCarT.getMaxBackwardsSpeed();
						}
						if (addZ < -racingCarT.getMaxBackwardsSpeed()) {
							addZ = -racingCarT.getMaxBackwardsSpeed();
						}
						
						mainStand.setVelocity(new Vector(direction.getX()*addX, mainStand.getVelocity().getY(), direction.getZ()*addZ));
					}
					
					// Handles the mainStand turn
					float yawC = EntityUtils.getYaw(mainStand) - rotFactorSide;
					EntityUtils.setYaw(mainStand, yawC);
					
					// Handle the part stands positions
					for (ArmorStand stand : standList) {
						positionPart(stand);
					}
					
					// Keep the seat below the main stand, facing where the driver looks
					Location seatLoc = mainStand.getLocation().clone().subtract(0, 1.46,0);
					seatLoc.setYaw(EntityUtils.getYaw(passenger));
					
					EntityUtils.setLocation(seat, seatLoc);
					
					// Handles the engine sound
					if (soundEnabled) {
						soundTicks++;
						
						// One engine sound every 3 runs.
						if (soundTicks > 2) {
							mainStand.getWorld().playSound(mainStand.getLocation(),  Sound.ENTITY_WOLF_SHAKE, pl.racingCarEngineVolume, 6f);
							soundTicks = 0;
						}
					}
				}
				catch (Exception e) {
				}
			}
		}, 0L, 0L);
	}
	
	
	private Vector vectorFromString(String s) {
		
		Vector v = new Vector();
		
		String [] data = s.split("/");
		
		v.setX(Double.parseDouble(data[0].replace(",", ".")));
		v.setY(Double.parseDouble(data[1].replace(",", ".")));
		v.setZ(Double.parseDouble(data[2].replace(",", ".")));
		
		return v;
	}

	
	/**
	 * Positions a part stand of the RC relative to the main stand
	 * @param s the part stand to position
	 */
	private void positionPart(ArmorStand s) {
		
		Location posM = mainStand.getLocation().clone();
		// The yaw is turned 180 degrees so part offsets are measured from the rear.
		posM.setYaw(posM.getYaw() + 180);

		Vector dir2D = posM.getDirection().clone();
		
		Vector vect = vectors.get(s).clone();
		double offsetZ = vect.getZ(); // GET THE Z OF THE COMPUTER INFORMATION STRING
		double mult = multiplys.get(s); // Sideways offset multiplier of the stand
		
		// Shifts the part sideways by its multiplier, along the direction 90 degrees from the
		// turned yaw.
		posM.add(getDirection(posM.getYaw()+90, posM.getPitch()).multiply( mult  ));
		
		// The stored Z offset is scaled by the facing direction and divided by initialZ.
		vect.setX((dir2D.getX()*offsetZ) / initialZ);
		vect.setZ((dir2D.getZ()*offsetZ) / initialZ);
		
		float rotationAdd = 0.0f;
		if (rValues.containsKey(s))
			rotationAdd = rotationAdd + rValues.get(s);
		
		posM = posM.subtract(vect);
		posM.setPitch(s.getLocation().getPitch());
		posM.setYaw(mainStand.getLocation().getYaw() + rotationAdd); // adjust yaw with the stand's own rotation offset
		s.teleport(posM);
		
	}

	/**
	 * Yaw 0, pitch 0 gives (0, 0, 1); yaw 90 gives (-1, 0, 0).
	 */
	private Vector getDirection(float yaw, float pitch)
	{
		Vector vector = new Vector();

		double rotX = yaw;
		double rotY = pitch;
		vector.setY(-Math.sin(Math.toRadians(rotY)));

		double xz = Math.cos(Math.toRadians(rotY));

		vector.setX(-xz * Math.sin(Math.toRadians(rotX)));
		vector.setZ(xz * Math.cos(Math.toRadians(rotX)));

		return vector;
	}

	@Override
	public ArmorStand getMainStand() {
		return this.mainStand;
	}
	
	/**
	 * Moves the vehicle down onto the first solid block below it
	 */
	private void teleportToNearestBlock() {
		// If vehicle is not in ground
		if (!mainStand.isOnGround() 
				&& mainStand.getLocation().getY() > EntityUtils.getWorldMinY(mainStand.getWorld())) {
			// Access the location and its coordinates
		    Location nearBlockLoc = mainStand.getLocation().clone();
		    double y = nearBlockLoc.getY();
		    
		    // Check each y level down
		    while (y > EntityUtils.getWorldMinY(mainStand.getWorld())) {
		    	nearBlockLoc.setY(y);
		    	Block block = nearBlockLoc.getBlock(); // Get the block at the current y level
		        
		    	// If the block is solid, teleport above it
		        if (block.getType().isSolid()) {
		        	nearBlockLoc.setY(nearBlockLoc.getBlock().getY() + 1); // Teleport to y + 1
		        	mainStand.teleport(nearBlockLoc);
		        	EntityUtils.setLocation(mainStand, nearBlockLoc);
		            break;
		        }
		        y -= 1;
		    }
		}
	}

	@Override
	public void dismounted() {
		VehicleExitEvent exitEvent = new VehicleExitEvent(p, this);
		Bukkit.getPluginManager().callEvent(exitEvent);
		
		// Event cancelled
		if (p.isOnline() && exitEvent.isCancelled() && !isDead) {
			seatStand.setPassenger(p);
			return;
		}
			
		this.pl.playerVehicles.remove(p);
		
		// Kills the task
		if (this.TaskID != -1) {
			// Teleport the vehicle to the nearest block
			teleportToNearestBlock();
			Bukkit.getScheduler().cancelTask(TaskID);
			TaskID = -1;
		}
		
		// Close the storage of the vehicle
		super.closeStorage(false);
		
		String savedUUID = EntityUtils.getSavedUUID(mainStand);
		if (savedUUID == null)
			savedUUID = mainStand.getUniqueId().toString();
		// Remove from damage Map
		if (this.pl.damageMap.containsKey(savedUUID))
			this.pl.damageMap.remove(savedUUID);
		
		if (movilityStand != null)
			EntityUtils.setGravity(movilityStand, false);
		
		try {
			if (mainStand!=null) {
				EntityUtils.setGravity(mainStand, false);
				for (ArmorStand v : stands) {
					positionPart(v);
				}
				seatStand.eject(); 
				Location seatLoc = mainStand.getLocation().clone().subtract(0, 1.46,0);
				EntityUtils.setLocation(seatStand, seatLoc);
				// Fuel is stored on the stand so that getCurrentFuel below and later spawns read
				// this value.
				EntityUtils.setCurrentFuel(mainStand, currentFuel);
			}
		}
		catch (Exception ee) {}
		
		// After die() sets isDead, no item is returned; the storage was already dropped.
		if (!p.isOnline() || isDead)
			return;
		
		// Remove the RacingCar
		if ( (this.pl.removeOnDismountMap.get(VehicleType.RACING_CAR) && !p.hasPermission("RacingCars.overrideRemoveOnDismount")) 
		|| exitEvent.removeOnDismountSet()){
			
			try {
				String [] sData = mainStand.getCustomName().split(";");
				// Not owner
				if (!p.getUniqueId().toString().equals(sData[2]) 
						&& !p.hasPermission("RacingCars.overrideOwner"))
					return;
				
				// Load bar health value
				double currentHealth = mainStand.getHealth();
				
				this.remove();
				
				// Give the player the item
				if (pl.vehicleHealthEnabled || pl.fuelEnabled)
					VehicleType.RACING_CAR.getVehicleManager().giveItem(p, this.racingCarT.getName(), currentHealth, EntityUtils.getCurrentFuel(mainStand, racingCarT), super.getInventory().getContents());
				else
					VehicleType.RACING_CAR.getVehicleManager().giveItem(p, this.racingCarT.getName(), super.getInventory().getContents());
				
			}
			catch (Exception ee) {}
		}
	}

	@Override
	public void remove() {
		for (ArmorStand s : stands)
			s.remove();
		this.seatStand.remove();
		this.mainStand.remove();
		
		// Kills the task
		if (this.TaskID != -1) {
			Bukkit.getScheduler().cancelTask(TaskID);
			TaskID = -1;
		}
	}

	// Checks if in the location the player has, and with the current y value, can collide with that block.
	private boolean collide(Material mat, Location loc) {
		
		// Collides only when the fractional height is under 0.5 or the car is airborne. At y 64.3
		// the part is 0.3, so it can collide; at 64.7 it cannot.
		if (Math.abs(loc.getY() - Math.floor(loc.getY())) < 0.5
		|| !mainStand.isOnGround()) {
			
			if (mat.isOccluding())
				return true;
			
			if (   mat == Material.GLASS 
				|| mat.toString().endsWith("_STAINED_GLASS") 
				|| mat == Material.REDSTONE_BLOCK)
				return true;
			
		}

		return false;
	}
	
	/* Health system functions */
	private int lastDamageTicks = 0;
	
	@Override
	public void damage(double toDamage) {
		
		if (lastDamageTicks == 10) {
			
			lastDamageTicks = 0;
			double currentHealth = mainStand.getHealth();
			
			// A hit that brings health to 0 or below destroys the car instead of setting health.
			if ((currentHealth - toDamage) <= 0.0)
				die();
			else {
				// Set the health to the vehicle
				this.setHealth(currentHealth - toDamage);
			}
		}
	}

	@Override
	public void setHealth(double health) {
		
		// Destroy the vehicle
		if (health <= 0)
			die();
		else {
			// Set the main armorstand health
			if (health < 1)
				mainStand.setHealth(1);
			else
				mainStand.setHealth(health);
			
			// Get the % of health, referring to the original health of the Racing Car
			double percentage = health/this.racingCarT.getMaxHealth();
			// Calculate player health
			this.seatStand.setHealth(20 * percentage);
		}
		
	}
	
	private boolean isDead = false;
	private void die() {
		
		// Block the data to avoid the second iteration
		isDead = true;

		Location loc = mainStand.getLocation().clone();
		loc.getWorld().spawnParticle(Particle.EXPLOSION_HUGE, loc, 1);
		p.sendMessage(pl.getLang().getValue("racingcar-destroyed"));
		
		// Sounds
		if (pl.soundsEnabled)
			loc.getWorld().playSound(loc, Sound.ENTITY_GENERIC_EXPLODE, pl.racingCarExplodeVolume, 1f);
		
		// Remove the vehicle from the map
		this.pl.playerVehicles.remove(p);
		// Drops the items from the storage
		if (pl.storageEnabledMap.get(getType()))
			super.dropItems(p.getLocation());
		// Dismounts the player (remove the instance in plugin)
		dismounted();
		// Remove the vehicle
		this.remove();
	}

	@Override
	public VehicleType getType() {
		return VehicleType.RACING_CAR;
	}

	@Override
	public void onDriverRightClick() {
		// Open storage available only when the vehicle has storage activated
	    if (pl.storageEnabledMap.get(getType())) {
	        super.openStorage(p);
	    }
	}

	@Override
	public void onDriverLeftClick() {
		// Nothing to do
	}



	@Override
	public void setFuel(double fuel) {
		this.currentFuel = fuel;
	}
	
	
	@Override
	public double getFuel() {
		return this.currentFuel;
	}


	@Override
	public List<Player> getRidingPlayers() {
		ArrayList<Player> passengers = new ArrayList<Player>();
		passengers.add(this.p);
		return passengers;
	}
	
	// How much ticks until the next interact event is allowed
	@Override
	public long getInteractBlockingTime() {
		// Measured in ticks: 20 ticks is one second.
		return 20;
	}
	
	public Vehicle getInstance() {
		return this;
	}

}
