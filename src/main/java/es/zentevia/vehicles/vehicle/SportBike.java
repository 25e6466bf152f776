/*
 * Runs a rideable sport bike made of several armor stands. The constructor reads each part's
 * offset data from its ';'-separated custom name, registers the bike in the plugin's damage map
 * and schedules a repeating sync task. Each tick that task burns fuel, checks the rider, climbs or
 * collides, shows fuel feedback, and applies jump, speed and turning to the main stand before
 * moving every part and the seat around it. Dismounting cancels the task, settles the bike, saves
 * its fuel and may hand it back as an item; die and remove both route through that cleanup.
 */
package es.zentevia.vehicles.vehicle;

import es.zentevia.vehicles.VehiclesMain;
import es.zentevia.vehicles.beans.StorageVehicle;
import es.zentevia.vehicles.enums.VehicleType;
import es.zentevia.vehicles.events.VehicleCollideEvent;
import es.zentevia.vehicles.events.VehicleExitEvent;
import es.zentevia.vehicles.interfaces.Vehicle;
import es.zentevia.vehicles.utils.EntityUtils;
import es.zentevia.vehicles.utils.MaterialUtils;
import es.zentevia.vehicles.vehicletypes.SportBikeType;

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

public class SportBike extends StorageVehicle implements Vehicle{
	
	/**
	 * Scheduler id of the tick task. -1 means no task is running, so dismounted and remove cancel
	 * it at most once.
	 */
	private int TaskID = -1;
	private ArmorStand mainStand, seatStand, movilityStand;
	/**
	 * Per-part data, keyed by stand: the offset vector comes from name field index 3, the distance
	 * multiplier from index 2, and an optional extra yaw from index 4.
	 */
	private ArrayList<ArmorStand> stands;
	private HashMap<ArmorStand, Vector> vectors = new HashMap<>();
	private HashMap<ArmorStand, Double> multiplys = new HashMap<>();
	private HashMap<ArmorStand, Float> rValues = new HashMap<>();
	private Player p;
	private SportBikeType sportBikeT;
	private double initialZ;
	private VehiclesMain pl;
	private double currentFuel; 
	
	
	/**
	 * The main stand's name must have at least six ';' fields, and each part's at least four, or
	 * parsing throws here.
	 */
	public SportBike(ArmorStand main, ArmorStand seat, ArmorStand movil, ArrayList<ArmorStand> standList, Player passenger, SportBikeType t) {
		super(main);
		pl = VehiclesMain.getPlugin();
		
		// The main stand alone carries the bike's bounding box and gravity, so it is the one that
		// falls and collides while the parts follow it.
		EntityUtils.setBoundingBox(main, VehicleType.SPORT_BIKE.getBoundingBoxData());
		EntityUtils.setGravity(main, true);
		
		mainStand = main;
		stands = standList;
		seatStand = seat;
		movilityStand = movil;
		// Sixth ';' field of the main stand's name. positionPart divides by it, so it must be
		// non-zero.
		initialZ = Float.parseFloat(main.getCustomName().split(";")[5]);
		movilityStand.eject();
		p = passenger;
		sportBikeT = t;
		
		// With fuel disabled, currentFuel stays 0, and every fuel check below is skipped.
		if(pl.fuelEnabled)
			currentFuel = EntityUtils.getCurrentFuel(mainStand, sportBikeT);
		
		for(ArmorStand as : standList) {
			String[] ss = as.getCustomName().split(";");
			Vector vector = vectorFromString(ss[3]);
			vectors.put(as, vector);
			// Decimal commas are swapped for dots, so "0,5" parses as 0.5.
			multiplys.put(as, Double.parseDouble(ss[2].replace(",", ".")));
			
			// Parts without a fifth field get no extra yaw in positionPart.
			if(ss.length > 4)
				rValues.put(as, Float.parseFloat(ss[4].replace(",", ".")));
		}
		
		mainStand.setMaxHealth(t.getMaxHealth());
		// Going through setHealth also sets the seat stand's health bar; a stored health of 0 or
		// less would call die at once.
		setHealth(mainStand.getHealth());
		
		// The damage-map key is the saved UUID if present, else the entity UUID; dismounted
		// removes it by the same rule.
		String savedUUID = EntityUtils.getSavedUUID(mainStand);
		
		if(savedUUID == null)
			savedUUID = mainStand.getUniqueId().toString();
		
		pl.damageMap.put(savedUUID, this);
		
		TaskID = Bukkit.getServer().getScheduler().scheduleSyncRepeatingTask(VehiclesMain.getPlugin(), new Runnable() {
			
			// These fields live across ticks: addX and addZ hold the current speed, and lastLoc is
			// the last place the bike was seen moving far enough.
			double addX = 0, addZ = 0;
			double toAdd = t.getAcelerationValue();
			
			Location lastLoc = mainStand.getLocation().clone();
			int lastJumpTicks = 0;
			int soundTicks = 0;
			int fuelTicks = 0;
			int timeUntilFuelMessage = 0;
			private final boolean soundEnabled = pl.soundsEnabled;
			
			@Override
			public void run() {
				
				try {
					
					if(pl.fuelEnabled) {
						fuelTicks += 1;
						// Fuel is charged once per 20 ticks and floored at 0, e.g. 0.5 left with a
						// waste speed of 1 gives -0.5, then 0.
						if(fuelTicks == 20) {
							fuelTicks = 0;
							
							if(currentFuel > 0)
								currentFuel = currentFuel-t.getFuelWasteSpeed();
							
							if(currentFuel < 0)
								currentFuel = 0;
						}
					}
					
					// An empty seat ends the ride; an offline rider is ejected first, so the seat
					// is free before cleanup.
					if(seat.getPassenger() == null) {
						dismounted();
						return;
					} else if(!passenger.isOnline()) {
						seat.eject();
						dismounted();
						return;
					}
					
					// Counts up to 10; damage ignores hits until it reaches 10, so at most one hit
					// lands per 10 ticks.
					if(lastDamageTicks < 10)
						lastDamageTicks += 1;
					
					float[] sides = EntityUtils.sidesFront(passenger);
					
					// turn is subtracted from the yaw each tick, and the sign of forward picks
					// between accelerating, coasting and braking.
					float turn = sides[0], forward = sides[1];
					
					double dist = lastLoc.distance(mainStand.getLocation());
					
					Location currentLoc = mainStand.getLocation().clone();
					// Moved less than expected: try to climb the block ahead or register a collision
					if(dist < addX) { 
						
						// Probes the block one bounding-box width plus 0.1 ahead along the bike's
						// facing.
						Block blockAhead = currentLoc.add(currentLoc.getDirection().normalize().multiply(VehicleType.SPORT_BIKE.getBoundingBoxData().getXWidth()+0.1)).getBlock();
						
						// Climbing needs forward input and fuel, or fuel disabled; the bike is
						// lifted to 0.1 above the top of the block's box.
						if (MaterialUtils.canGoUp(mainStand, blockAhead, (currentLoc = mainStand.getLocation()))
								&& ((forward > 0 && currentFuel > 0) || !pl.fuelEnabled)) {
							currentLoc = mainStand.getLocation();
							
							currentLoc.setY(blockAhead.getBoundingBox().getMaxY()+0.1);
							EntityUtils.setLocation(mainStand, currentLoc);
						} else if (collide(blockAhead.getType(), mainStand.getLocation())) {
							VehicleCollideEvent collideEvent = new VehicleCollideEvent(getInstance());
							
							Bukkit.getPluginManager().callEvent(collideEvent);
							
							addX = 0;
							addZ = 0;
						}
					} else {
						// lastLoc only advances after a move of at least addX, so a stuck bike
						// keeps being compared against the older spot.
						lastLoc = currentLoc;
					}
					
					if(pl.fuelEnabled) {
						// An empty tank zeroes input, so the bike only coasts; the warning repeats
						// once per 21 ticks while keys are held.
						if(currentFuel == 0) {
							if(forward != 0 || turn != 0) {
								if(timeUntilFuelMessage == 0) {
									timeUntilFuelMessage = 20;
									p.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(pl.getLang().getValue("vehicle-fuel-empty")));
								} else {
									timeUntilFuelMessage -= 1;
								}
							}
							
							forward = 0;
							turn = 0;
							soundTicks = 0;
						} else if(pl.fuelBarEnabled) {
							if(timeUntilFuelMessage == 0) {
								timeUntilFuelMessage = 20;
								// E.g. 30 fuel of a 120 capacity gives 25.
								double fuelPercentage = (currentFuel*100.)/sportBikeT.getFuelCapacity();
								
								if(pl.fuelBarType != 1) {
									String bar = pl.getLang().getValue("vehicle-fuel-iconBar-prefix");
									
									int barSize = pl.iconFuelBarSize;
									// Filled icons round down: a bar size of 10 at 25% gives 2
									// filled and 8 empty icons.
									int barComp = (int) (barSize*(fuelPercentage/100.));
									
									for(int i = 0; i < barSize; i++) {
										if(barComp > i) {
											bar += pl.getLang().getValue("vehicle-fuel-iconBar-icon");
										} else {
											bar += pl.getLang().getValue("vehicle-fuel-iconBar-emptyIcon");
										}
									}
									
									bar += pl.getLang().getValue("vehicle-fuel-iconBar-suffix");
									
									p.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(bar));
								} else {
									// A full tank shows "100"; otherwise two decimals at most,
									// e.g. 33.333 shows "33.33".
									String percentage = "100";
									
									if(currentFuel < sportBikeT.getFuelCapacity())
										percentage = new DecimalFormat("#.##").format(fuelPercentage);
									
									p.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(pl.getLang().getValue("vehicle-fuel-bar").replace("<fuelPercentage>", percentage)));
								}
							} else {
								timeUntilFuelMessage -= 1;
							}
						}
					}
					
					if(lastJumpTicks > 0)
						lastJumpTicks -= 1;
					
					// A jump needs ground contact and a 30-tick cooldown; it sets vertical speed
					// to 0.5 and keeps the horizontal speed.
					if(mainStand.isOnGround() && lastJumpTicks == 0 && EntityUtils.isSpacePressed(passenger)) {
						mainStand.setVelocity(new Vector(mainStand.getVelocity().getX(), 0.5, mainStand.getVelocity().getZ()));
						lastJumpTicks = 30;
						if(soundEnabled)
							mainStand.getWorld().playSound(mainStand.getLocation(), Sound.ENTITY_BAT_TAKEOFF, pl.sportBikeJumpVolume, 1);
					}
					
					// The current vertical velocity is carried into both branches, so gravity and
					// jumps are not overwritten.
					double yV = mainStand.getVelocity().getY();
					if(forward > 0) {
						
						Vector useDir = mainStand.getLocation().getDirection();
						
						double dirX = useDir.getX();
						double dirZ = useDir.getZ();
						
						// Speed grows only while each axis's projection stays within plus or minus
						// maxSpeed; addX and addZ grow together, so velocity is the facing
						// direction scaled by one speed.
						if(dirX*addX < t.getMaxSpeed() && dirZ*addZ < t.getMaxSpeed() && dirX*addX > -t.getMaxSpeed() && dirZ*addZ > -t.getMaxSpeed()) {
							addX += toAdd;
							addZ += toAdd;
						}
						
						mainStand.setVelocity(new Vector(useDir.getX()*addX, yV, useDir.getZ()*addZ));
					} else {
						
						Vector useDir = mainStand.getLocation().getDirection();
						
						// Coasting loses toAdd per tick, and braking (forward < 0) loses twice that,
						// clamped at 0. With toAdd 0.02, braking from 0.1 goes 0.06, 0.02, then 0.
						if(addX > 0) {
							addX -= toAdd;
							
							if(forward < 0)
								addX -= toAdd;	
						}
						
						if(addX < 0) {
							addX = 0;
						}
						
						if(addZ > 0) {
							addZ -= toAdd;
							
							if(forward < 0)
								addZ -= toAdd;	
						}
						
						if(addZ < 0) {
							addZ = 0;
						}
						
						mainStand.setVelocity(new Vector(useDir.getX()*addX, yV, useDir.getZ()*addZ));
					}
					//Yaw
					float yaw = EntityUtils.getYaw(mainStand)-turn;
					EntityUtils.setYaw(mainStand, yaw);
					
					// Parts are placed after velocity and yaw are set, so they follow this tick's
					// heading.
					for(ArmorStand as : standList)
						positionPart(as);
					
					// The seat sits 0.85 below the main stand and faces where the rider looks.
					Location seatLoc = mainStand.getLocation().clone().subtract(0, 0.85, 0);
					seatLoc.setYaw(EntityUtils.getYaw(passenger));
					
					EntityUtils.setLocation(seat, seatLoc);
					
					if(soundEnabled) {
						 // The engine sound plays every third tick.
						 soundTicks += 1;
						 if(soundTicks > 2) {
							 
							 mainStand.getWorld().playSound(mainStand.getLocation(), Sound.ENTITY_WOLF_SHAKE, pl.sportBikeEngineVolume, 8);
							 soundTicks = 0;
						 }
					}
				} catch (Exception e) {
				}
			}
		}, 0L, 0L);
	}
	
	/**
	 * Parses "x/y/z" with comma decimals, e.g. "1,5/0/-2" gives (1.5, 0, -2); fewer than three
	 * fields throws.
	 */
	private Vector vectorFromString(String s) {
		Vector ret = new Vector();
		
		String[] args = s.split("/");
		
		
		ret.setX(Double.parseDouble(args[0].replace(",", ".")));
		ret.setY(Double.parseDouble(args[1].replace(",", ".")));
		ret.setZ(Double.parseDouble(args[2].replace(",", ".")));
		
		return ret;
	}
	
	/**
	 * Starts from the main location turned by 270 degrees, moves it along the direction 90 degrees
	 * further by the part's multiplier, then subtracts a vector whose X and Z are the turned
	 * direction times offsetZ/initialZ while Y stays the stored offset. When offsetZ equals
	 * initialZ, that is one block along the turned direction. The part keeps its own pitch and
	 * takes the main yaw plus its extra yaw.
	 */
	private void positionPart(ArmorStand as) {
		Location mainLoc = mainStand.getLocation().clone();
		
		mainLoc.setYaw(mainLoc.getYaw()+270);
		
		Vector old = mainLoc.getDirection().clone();
		
	    Vector initial = vectors.get(as).clone();
	    double offsetZ = initial.getZ();
	    
	    Vector addToMain = getDirection(mainLoc.getYaw()+90, mainLoc.getPitch()).multiply(multiplys.get(as));
		mainLoc.add(addToMain);
	    
		
		initial.setX(old.getX()*offsetZ/initialZ);
	    initial.setZ(old.getZ()*offsetZ/initialZ);
	    
	    float rExtra = 0;
	    
	    if(rValues.containsKey(as))
	    	rExtra += rValues.get(as);
	    
	    mainLoc = mainLoc.subtract(initial);
		mainLoc.setPitch(as.getLocation().getPitch());
		mainLoc.setYaw(mainStand.getLocation().getYaw()+rExtra);
		as.teleport(mainLoc);
	}
	
	/**
	 * Turns yaw and pitch in degrees into a unit vector, e.g. yaw 0 and pitch 0 give (0, 0, 1) and
	 * yaw 90 gives (-1, 0, 0).
	 */
	private Vector getDirection( float yaw, float pitch){
	    Vector vector = new Vector();

	    vector.setY(- Math.sin(Math.toRadians((pitch))));

	    double xz = Math.cos(Math.toRadians((pitch)));

	    vector.setX(-xz * Math.sin(Math.toRadians((yaw))));
	    vector.setZ(xz * Math.cos(Math.toRadians((yaw))));

	    return vector;
	}
	
	@Override
	public ArmorStand getMainStand() {
		return mainStand;
	}

	/**
	 * Scans down one block at a time to the world's minimum Y and places the bike on top of the
	 * first solid block. Does nothing if the bike is already on ground or at the minimum.
	 */
	private void teleportToNearestBlock() {
		int minY = EntityUtils.getWorldMinY(mainStand.getWorld());
		if(mainStand.isOnGround() || mainStand.getLocation().getY() <= minY)
			return;
		
		double y = mainStand.getLocation().getY();
		
		while(y > minY) {
			Location probe = mainStand.getLocation().clone();
			probe.setY(y);
			
			if(probe.getBlock().getType().isSolid()) {
				
				probe.setY(probe.getBlock().getY()+1);
				mainStand.teleport(probe);
				EntityUtils.setLocation(mainStand, probe);
				return;
			}
			
			y -= 1;
		}
	}
	
	/**
	 * If the exit event is cancelled while the rider is online and the bike is alive, the rider is
	 * put back in the seat and nothing is torn down.
	 */
	@Override
	public void dismounted() {
		
		VehicleExitEvent exitEvent = new VehicleExitEvent(p, getInstance());
		
		Bukkit.getPluginManager().callEvent(exitEvent);
		
		if(p.isOnline() && exitEvent.isCancelled() && !isDead) {
			seatStand.setPassenger(p);
			return;
		}
		
		if(pl.playerVehicles.containsKey(p))
			pl.playerVehicles.remove(p);
		
		// Settling and cancelling run only while the task is still active, so a second call does
		// not repeat them.
		if(TaskID != -1) {
			teleportToNearestBlock();
			
			Bukkit.getScheduler().cancelTask(TaskID);
			TaskID = -1;
		}
		
		super.closeStorage(false);
		
		
		
		String savedUUID = EntityUtils.getSavedUUID(mainStand);
		
		if(savedUUID == null)
			savedUUID = mainStand.getUniqueId().toString();
		
		if(pl.damageMap.containsKey(savedUUID))
			pl.damageMap.remove(savedUUID);
		
		if(movilityStand != null) {
			EntityUtils.setGravity(movilityStand, false);
		}
		
		try {
			if(mainStand != null) {
				// With gravity off the bike stays still, and the parts and seat are placed once
				// more so the model stays assembled.
				EntityUtils.setGravity(mainStand, false);
				for(ArmorStand as : stands)
					positionPart(as);
				
				seatStand.eject();
				Location seatLoc = mainStand.getLocation().clone().subtract(0, 0.85, 0);
				EntityUtils.setLocation(seatStand, seatLoc);
				
				// Fuel is written back to the main stand so the next constructor reads it.
				EntityUtils.setCurrentFuel(mainStand, currentFuel);
			}
		} catch (Exception e) {
		}
		
		// Pickup requires a living bike and an online rider, plus either the config removal rule
		// without the override permission or the event asking for it.
		if((p.isOnline() && !isDead) && ((pl.removeOnDismountMap.get(VehicleType.SPORT_BIKE) && !p.hasPermission("SportBikes.overrideRemoveOnDismount")) || exitEvent.removeOnDismountSet())) {
			try {
				String[] args = mainStand.getCustomName().split(";");
				
				// Only the owner, stored in name field index 2, or a holder of the override
				// permission gets the item.
				if(p.getUniqueId().toString().equals(args[2]) || p.hasPermission("SportBikes.overrideOwner")) {
					double health = mainStand.getHealth();
					remove();
					
					// With health and fuel both disabled, the plain item is given; otherwise
					// health and fuel go with it.
					if(!pl.vehicleHealthEnabled && !pl.fuelEnabled)
						VehicleType.SPORT_BIKE.getVehicleManager().giveItem(p, sportBikeT.getName(), super.getInventory().getContents());
					else  {
						VehicleType.SPORT_BIKE.getVehicleManager().giveItem(p, sportBikeT.getName(), health, EntityUtils.getCurrentFuel(mainStand, sportBikeT), super.getInventory().getContents());
					}
						
				}
			} catch (Exception e) {
			}
		}
	}
	
	
	@Override
	public void remove() {
		for(ArmorStand as : stands)
			as.remove();
		seatStand.remove();
		mainStand.remove();
		
		if(TaskID != -1) {
			Bukkit.getScheduler().cancelTask(TaskID);
			TaskID = -1;
		}
	}

	/**
	 * Blocks count only while the bike is in the lower half of a block or airborne, e.g. Y 64.3
	 * gives 0.3, below 0.5. Occluding blocks, glass, stained glass and redstone blocks stop it.
	 */
	private boolean collide(Material m, Location to) {
		if(Math.abs(to.getY()-Math.floor(to.getY())) < 3./6. || !mainStand.isOnGround()){
			if(m.isOccluding())
				return true;
			
			if(m == Material.GLASS || m.toString().endsWith("_STAINED_GLASS") || m == Material.REDSTONE_BLOCK)
				return true;
			
			return false;
		}
		
		return false;
	}
	
	private int lastDamageTicks = 0;
	
	/**
	 * Hits within 10 ticks of the last accepted one are dropped. E.g. health 5 and amount 5 reach
	 * 0, so the bike dies.
	 */
	@Override
	public void damage(double amount) {
		if(lastDamageTicks < 10)
			return;
		
		lastDamageTicks = 0;
		
		double currentHealth = mainStand.getHealth();
		
		if(currentHealth - amount <= 0)
			die();
		else
			setHealth(currentHealth-amount);
	}

	@Override
	public void setHealth(double newHealth) {
		if(newHealth <= 0) {
			die();
			return;
		}
		
		if(newHealth < 1)
			mainStand.setHealth(1);
		else
			mainStand.setHealth(newHealth);
		
		double newHealthPercentage = newHealth/sportBikeT.getMaxHealth();
		
		seatStand.setHealth(20*newHealthPercentage);
		
		if(newHealthPercentage < 1) {
			newHealthPercentage = 1;
		}
	}
	
	private boolean isDead = false;
	
	/**
	 * isDead is set first, so dismounted neither reseats the rider on a cancelled event nor hands
	 * out the item.
	 */
	private void die() {
		isDead  = true;
		
		Location loc = mainStand.getLocation().clone();
		
		loc.getWorld().spawnParticle(Particle.EXPLOSION_HUGE, loc, 1);
		
		p.sendMessage(pl.getLang().getValue("sportbike-destroyed"));
		
		if(pl.soundsEnabled)
			loc.getWorld().playSound(loc, Sound.ENTITY_GENERIC_EXPLODE, pl.sportBikeExplodeVolume, 1);
		
		if(pl.playerVehicles.containsKey(p))
			pl.playerVehicles.remove(p);
		
		if(pl.storageEnabledMap.get(getType())) {
			super.dropItems(p.getLocation());
		}
			
		dismounted();
		remove();
	}

	@Override
	public VehicleType getType() {
		return VehicleType.SPORT_BIKE;
	}
	
	@Override
	public void onDriverRightClick() {
		if(pl.storageEnabledMap.get(getType()))
			super.openStorage(p);
	}
	
	@Override
	public void onDriverLeftClick() {
		
	}
	
	@Override
	public void setFuel(double amount) {
		currentFuel = amount;
	}
	
	@Override
	public double getFuel() {
		return currentFuel;
	}

	/**
	 * The list always holds just the single driver.
	 */
	@Override
	public List<Player> getRidingPlayers() {
		ArrayList<Player> list = new ArrayList<>();
		list.add(p);
		return list;
	}

	@Override
	public long getInteractBlockingTime() {
		return 20;
	}

	public Vehicle getInstance() {
		return this;
	}

}
