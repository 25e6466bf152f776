/*
 * Drives a car made of several armor stands. The constructor reads each part's offsets from its
 * semicolon-separated custom name, registers the car in the plugin's damage map and starts a
 * repeating sync task. Each run, that task burns fuel, checks the driver, probes for collisions,
 * turns driver input into accumulated speed and sets the main stand's velocity and yaw, then
 * places every part and seat around it. dismounted stops that task, settles the car and may turn
 * it back into an item, while damage and setHealth lead to die, which calls dismounted and then
 * remove.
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
import es.zentevia.vehicles.vehicletypes.CarType;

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

public class Car extends StorageVehicle implements Vehicle {

	/**
	 * Scheduler id of the driving task; -1 means no task is running, which dismounted and remove
	 * check so the task is cancelled once.
	 */
	private int TaskID = -1;

	private ArmorStand mainStand, seatStand, secondSeatStand, movilityStand;
	
	/**
	 * Reference Z that positionPart divides each part's stored Z offset by.
	 */
	private double initialZ;

	/**
	 * Offset of each part, parsed from field 3 of its name.
	 */
	private HashMap<ArmorStand, Vector> vectors = new HashMap<>();
	/**
	 * Sideways distance of each part, from field 2 of its name, applied along the axis
	 * perpendicular to the car's yaw.
	 */
	private HashMap<ArmorStand, Double> multiplys = new HashMap<>();
	
	/**
	 * Parts of model group 1, which positionPart turns 90 degrees further than the body.
	 */
	private ArrayList<ArmorStand> glass = new ArrayList<>();
	
	private ArrayList<ArmorStand> stands;

	private Player p;
	
	private CarType carT;
	
	private VehiclesMain pl;
	
	/**
	 * Fuel lives here while driving and is written back to the main stand only in dismounted.
	 */
	private double currentFuel;

	public ArmorStand getSecondSeatStand() {return secondSeatStand;}
	@Override
	public ArmorStand getMainStand() {return mainStand;}

	public Car(ArmorStand entityArmorStand, ArmorStand seatStand, ArmorStand movilityStand, ArrayList<ArmorStand> stands, Player p, CarType t) {
		super(entityArmorStand);
		pl = VehiclesMain.getPlugin();
		
		EntityUtils.setBoundingBox(entityArmorStand, VehicleType.CAR.getBoundingBoxData());
		EntityUtils.setGravity(entityArmorStand, true);
		this.mainStand = entityArmorStand;
		this.stands = stands;
		this.seatStand = seatStand;
		this.movilityStand = movilityStand;
		// Field 5 of the main stand's semicolon-separated name is the reference Z that
		// positionPart divides by, so the name needs at least six fields.
		this.initialZ = Float.parseFloat(mainStand.getCustomName().split(";")[5]);
		this.movilityStand.eject();
		this.p = p;
		carT = t;
		
		if(pl.fuelEnabled)
			currentFuel = EntityUtils.getCurrentFuel(mainStand, carT);
		
		for (ArmorStand stand : stands) {
			String[] data = stand.getCustomName().split(";");
			
			// A stand whose name contains ";SecondSeat" becomes the passenger seat, and the last
			// match wins; it still gets offset entries, but the tick loop never positions it as a
			// part.
			if(stand.getCustomName().contains(";SecondSeat"))
				secondSeatStand = stand;

			// Every part name needs at least four semicolon fields, field 3 holding three
			// slash-separated numbers.
			Vector v = vectorFromString(data[3]);
			vectors.put(stand, v);
			multiplys.put(stand, Double.parseDouble(data[2].replace(",", ".")));
			
			if(EntityUtils.getModelGroup(stand) == 1)
				glass.add(stand);
		}
		
		mainStand.setMaxHealth(carT.getMaxHealth());
		// Going through setHealth also scales both seat stands' health to the car's health ratio.
		setHealth(mainStand.getHealth());
		
		// The damage map key is the saved UUID if one exists, else the entity UUID; dismounted
		// builds the same key to unregister.
		String uuid = EntityUtils.getSavedUUID(mainStand);
		if(uuid == null)
			uuid = mainStand.getUniqueId().toString();
		pl.damageMap.put(uuid, this);
		

		
		// Driving system
		final boolean soundEnabled = pl.soundsEnabled;
		TaskID = Bukkit.getServer().getScheduler().scheduleSyncRepeatingTask(pl, new Runnable() {

			// addX and addZ are speed factors multiplied by the facing direction each run; toAdd
			// is the step by which they change; lastLoc only advances while the car keeps up with
			// addX.
			double addX = 0, addZ = 0;
			double toAdd = t.getAcelerationValue();
			Location lastLoc = mainStand.getLocation().clone();
			
			int soundTicks = 0;
			int hornSoundTicks = 0;
			int fuelTicks = 0;
			@Override
			public void run() {
				try {
					
					
					// Every 20 runs the waste speed is subtracted and the result clamped at zero,
					// e.g. fuel 1.5 with waste 1 goes to 0.5, then to 0.
					if(pl.fuelEnabled) {
						fuelTicks++;
	
						if(fuelTicks == 20) { // 20 ticks is 1 second
							fuelTicks = 0;
							
							if(currentFuel > 0) currentFuel -= t.getFuelWasteSpeed();
							if(currentFuel < 0) currentFuel = 0;
						}
					}
					
					// Checks if there is a passenger, if not dismount
					if(seatStand.getPassenger() == null) {
						// dismounted cancels this task, so returning ends the final run.
						dismounted();
						return;
					}

					// Checks if the player is offline, if so: dismount
					if (!p.isOnline()) {
						seatStand.eject();
						dismounted();
						return;
					}
					
					// Counts up to 10 so damage accepts a hit only after 10 runs since the last
					// accepted one.
					if(lastDamageTicks < 10) lastDamageTicks++;
										
					// Honking
					if (EntityUtils.isSpacePressed(p) && hornSoundTicks == 0 && pl.soundsEnabled) {
						mainStand.getWorld().playSound(mainStand.getLocation(), Sound.ENTITY_CHICKEN_HURT, pl.carHornVolume, 0.6f);
						// Blocks another honk for the next 30 runs.
						hornSoundTicks = 30;
					}
					if (hornSoundTicks > 0)
						hornSoundTicks--;

					// Index 0 is subtracted from the yaw each run; index 1 is positive for forward
					// input and negative for backward.
					float[] sides = EntityUtils.sidesFront(p);
					float turn = sides[0];
					double forward = sides[1];

					// Only addX is compared with the distance, so a car that travels less than
					// expected is treated as blocked.
					double speed = lastLoc.distance(mainStand.getLocation());
					
					Location currentLoc = mainStand.getLocation().clone();
					// Checks collisions when the car moved less than expected
					if (speed < addX) {
						
						// Probes the block one bounding-box width plus 0.1 ahead along the facing
						// direction.
						Block b = currentLoc.add(currentLoc.getDirection().normalize()
								.multiply(VehicleType.CAR.getBoundingBoxData().getXWidth() + 0.1))
								.getBlock();
						// Without a climbable block, or with fuel enabled and no forward input or
						// no fuel, this counts as a possible collision; otherwise the car steps up
						// to 0.1 above the block's top.
						if (!MaterialUtils.canGoUp(mainStand, b, mainStand.getLocation())
								|| ((forward <= 0 || currentFuel <= 0) && pl.fuelEnabled)) {
							if (collide(b.getType(), mainStand.getLocation())) {
								VehicleCollideEvent e = new VehicleCollideEvent(getInstance());
								Bukkit.getPluginManager().callEvent(e);

								addX = 0;
								addZ = 0;
							}
						} else {
							Location l = mainStand.getLocation();
							l.setY(b.getBoundingBox().getMaxY() + 0.1);
							EntityUtils.setLocation(mainStand, l);
						}
						
					} else
						lastLoc = currentLoc;				

					
					if(pl.fuelEnabled) {
						// Checks if the vehicle has enough fuel, if not, no direction can be taken
						if(currentFuel == 0) {
							if(forward != 0 || turn != 0) {
								if(timeUntilFuelMessage == 0) {
									timeUntilFuelMessage = 20;
									p.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(pl.getLang().getValue("vehicle-fuel-empty")));
								} else {
									timeUntilFuelMessage--;
								}
							}
							
							forward = 0;
							turn = 0;
							soundTicks = 0;
						}
						// While there is fuel, the fuel bar is shown
						else  if(pl.fuelBarEnabled) {
							if(timeUntilFuelMessage == 0) {
								timeUntilFuelMessage = 20;
								
								// For example 30 fuel out of a capacity of 40 gives 75.
								double percentage = (currentFuel * 100) / carT.getFuelCapacity();
								
								// Sets the fuel showed to the player.
								if(pl.fuelBarType != 1) {
									
									String fuelBar = pl.getLang().getValue("vehicle-fuel-iconBar-prefix");
									// The int cast truncates, so a 10-icon bar at 75 percent fills
									// 7 icons.
									int fuelBarSize = pl.iconFuelBarSize, filledIcons = (int) (fuelBarSize * (percentage / 100));
									for (int i = 0; i < fuelBarSize; i++) {
										
										if(filledIcons > i) fuelBar += pl.getLang().getValue("vehicle-fuel-iconBar-icon");
										else fuelBar += pl.getLang().getValue("vehicle-fuel-iconBar-emptyIcon");
						            }
									fuelBar += pl.getLang().getValue("vehicle-fuel-iconBar-suffix");
									
									p.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(fuelBar));
								} else {
									
									// A full tank prints "100" unformatted; otherwise "#.##" drops
									// trailing zeros, so 75.0 prints "75" and 33.333 prints
									// "33.33".
									String percentageString = "100";
									
									if(currentFuel < carT.getFuelCapacity())
										percentageString = new DecimalFormat("#.##").format(percentage);
									
									p.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(pl.getLang().getValue("vehicle-fuel-bar").replace("<fuelPercentage>", percentageString)));
								}
							} else timeUntilFuelMessage--;
						}
					}
					
					// Propulsion
					if (forward > 0) {
						// Both factors grow only while every direction product lies within plus or
						// minus the max speed, so growth stops once either axis reaches the cap;
						// keeping the current Y velocity lets gravity still act.
						Vector aim = mainStand.getLocation().getDirection();
						double dirX = aim.getX();
						double dirZ = aim.getZ();
						
						if(dirX * addX < t.getMaxSpeed() && dirZ * addZ < t.getMaxSpeed()
								&& dirX * addX > -t.getMaxSpeed() && dirZ * addZ > -t.getMaxSpeed()) {
							
							addX += toAdd;
							addZ += toAdd;
						}
						
						mainStand.setVelocity(
								new Vector(aim.getX() * addX, mainStand.getVelocity().getY(), aim.getZ() * addZ));
						
					} else {
						Vector aim = mainStand.getLocation().getDirection();
						
						// Reversing while already backwards adds half of toAdd per run; reversing
						// while still moving forward brakes by toAdd * -forward * 3.5, so a
						// forward of -1 brakes 3.5 times faster than acceleration.
						if (addX > -t.getMaxBackwardsSpeed() - toAdd) {
							
							if (forward < 0) {
								if (addX < 0)
									addX -= toAdd / 2;
								else
									addX -= (toAdd * (forward * -3.5));
							} else if (forward == 0 && addX < 0) {
								// Releasing input while reversing moves addX back by toAdd and may
								// overshoot zero, e.g. -0.05 + 0.1 = 0.05, which the next run
								// snaps to 0.
								addX += toAdd;
							} else {
								
								// Stopping the car and not making it go backwards
								if(addX > 0) {
									if(addX < toAdd) addX = 0;
									else addX -= toAdd;
								}
								else if(addX > -toAdd) addX = 0;
								else addX += toAdd;
							}
						}

						// Both factors start at zero and every update treats them alike, so addZ
						// always equals addX.
						if (addZ > -t.getMaxBackwardsSpeed() - toAdd) {
							
							if (forward < 0) {
								if (addZ < 0)
									addZ -= toAdd / 2;
								else
									addZ -= (toAdd * (forward * -3.5));
							} else if (forward == 0 && addZ < 0) {
								addZ += toAdd;
							} else {
								
								// Stopping the car and not making it go backwards
								if(addZ > 0) {
									if(addZ < toAdd) addZ = 0;
									else addZ -= toAdd;
								}
								else if(addZ > -toAdd) addZ = 0;
								else addZ += toAdd;
							}
						}
						
						if(addX < -t.getMaxBackwardsSpeed()) addX = -t.getMaxBackwardsSpeed();
						if(addZ < -t.getMaxBackwardsSpeed()) addZ = -t.getMaxBackwardsSpeed();
						
						mainStand.setVelocity(
								new Vector(aim.getX() * addX, mainStand.getVelocity().getY(), aim.getZ() * addZ));
					}

					// Seats copy the new yaw; the second seat is excluded from positionPart and
					// instead sits 0.5 behind the driver's seat.
					float newYaw = EntityUtils.getYaw(mainStand) - turn;
						EntityUtils.setYaw(mainStand, newYaw);
						EntityUtils.setYaw(seatStand, EntityUtils.getYaw(mainStand));
						if(secondSeatStand != null)
							EntityUtils.setYaw(secondSeatStand, EntityUtils.getYaw(mainStand));
						for (ArmorStand st : stands) {
							if (st != secondSeatStand)
								positionPart(st);

						}

						
						// The location is rebuilt for the second seat because subtract modifies it
						// in place.
						Location loc = movilityStand.getLocation().clone().add(new Vector(0, 1.5, 0));
							EntityUtils.setLocation(seatStand, loc);
						loc = movilityStand.getLocation().clone().add(new Vector(0, 1.5, 0));
							if(secondSeatStand != null)
								EntityUtils.setLocation(secondSeatStand, loc.subtract(mainStand.getLocation().getDirection().multiply(0.5)));
						
						// Car engine sound
						if(soundEnabled) {
							
							// Plays once every four runs with fuel.
							soundTicks++;
							if(soundTicks > 3) {
								mainStand.getWorld().playSound(mainStand.getLocation(), Sound.ENTITY_WOLF_SHAKE, pl.carEngineVolume, 6);
								soundTicks = 0;
							}
						}
				} catch (Exception e) {
				}
			}
		}, 0, 0); // scheduleSyncRepeatingTask

	} // Car

	/**
	 * Parses "x/y/z" with comma or dot decimals, e.g. "1,5/0/-2" becomes (1.5, 0, -2).
	 */
	private Vector vectorFromString(String s) {
		Vector v = new Vector();

		String[] parts = s.split("/");

		v.setX(Double.parseDouble(parts[0].replace(",", ".")));
		v.setY(Double.parseDouble(parts[1].replace(",", ".")));
		v.setZ(Double.parseDouble(parts[2].replace(",", ".")));

		return v;
	}

	/**
	 * Shifts the main stand's location sideways by the part's multiplier, then subtracts its
	 * stored Y and the facing direction times stored Z over initialZ, ignoring stored X. With a
	 * stored Z of 2, initialZ 1 and facing (0,0,1), the part lands 2 blocks behind.
	 */
	private void positionPart(ArmorStand st) {
		Location loc = mainStand.getLocation().clone();
		Vector vector = loc.getDirection().clone();

		Vector vectorToMove = vectors.get(st).clone();
		double z = vectorToMove.getZ();

		Vector sideAxis = getDirection(loc.getYaw() - 90, loc.getPitch());

		loc.add(sideAxis.multiply(multiplys.get(st)));

		vectorToMove.setX(vector.getX() * z / initialZ);
		vectorToMove.setZ(vector.getZ() * z / initialZ);

		loc.setPitch(mainStand.getLocation().getPitch());

		if (!glass.contains(st))
			loc.setYaw(mainStand.getLocation().getYaw());
		else
			loc.setYaw(mainStand.getLocation().getYaw() + 90);

		st.teleport(loc.subtract(vectorToMove));

	}

	/**
	 * Same formula as the facing direction of a location; yaw 0 minus 90 at pitch 0 gives (1,0,0).
	 */
	private Vector getDirection(float yaw, float pitch) {
		Vector v = new Vector();

		double rotX = yaw;
		double rotY = pitch;

		v.setY(-Math.sin(Math.toRadians(rotY)));
		double xz = Math.cos(Math.toRadians(rotY));
		v.setX(-xz * Math.sin(Math.toRadians(rotX)));
		v.setZ(xz * Math.cos(Math.toRadians(rotX)));
		return v;
	}

	/**
	 * Scans down one block at a time from the car's Y to just above the world's minimum and places
	 * the car on top of the first solid block; it does nothing when grounded or already at the
	 * minimum.
	 */
	private void teleportToNearestBlock() {
		int minY = EntityUtils.getWorldMinY(mainStand.getWorld());
		if (mainStand.isOnGround() || mainStand.getLocation().getY() <= minY)
			return;

		Location loc;
		for (double y = mainStand.getLocation().getY(); y > minY; y--) {
			loc = mainStand.getLocation().clone();

			loc.setY(y);

			if (loc.getBlock().getType().isSolid()) { // If there is a block, teleport on Y

				loc.setY(loc.getBlock().getY() + 1);

				mainStand.teleport(loc);
				EntityUtils.setLocation(mainStand, loc);
				return;
			}
		}
	}

	/**
	 * A cancelled exit event for a living car with an online driver puts the driver back and
	 * leaves the task running. Otherwise the car drops to the ground, the task stops, storage
	 * closes and the car unregisters. Gravity is switched off, parts including the second seat are
	 * repositioned, and fuel is saved to the stand before the optional item return.
	 */
	@Override
	public void dismounted() {
		
		VehicleExitEvent exitEvent = new VehicleExitEvent(p, this);
		Bukkit.getPluginManager().callEvent(exitEvent);
		
		// If the player is online and the event has been cancelled, the player is put back on the seat
		
		if(p.isOnline() && exitEvent.isCancelled() && !isDead) {
			seatStand.setPassenger(p);
			return;
		}
		
		if(pl.playerVehicles.containsKey(p)) pl.playerVehicles.remove(p);
		
		if (TaskID != -1) {
			teleportToNearestBlock();

			Bukkit.getScheduler().cancelTask(TaskID);
			TaskID = -1;
		}
		super.closeStorage(false);
		
		String uuid = EntityUtils.getSavedUUID(mainStand);
		if(uuid == null)
			uuid = mainStand.getUniqueId().toString();
		
		if(pl.damageMap.containsKey(uuid))
			pl.damageMap.remove(uuid);

		if(movilityStand != null)
			EntityUtils.setGravity(movilityStand, false);

		try {
			if (mainStand != null) {

				EntityUtils.setGravity(mainStand, false);

				for (ArmorStand st : stands)
					positionPart(st);

				seatStand.eject();
				if(secondSeatStand != null)
					secondSeatStand.eject();

					Location loc = movilityStand.getLocation().clone().add(new Vector(0, 1.5, 0));
					EntityUtils.setLocation(seatStand, loc);
					loc = movilityStand.getLocation().clone().add(new Vector(0, 1.5, 0));
					if(secondSeatStand != null)
						EntityUtils.setLocation(secondSeatStand, loc.subtract(mainStand.getLocation().getDirection().multiply(0.5)));

				EntityUtils.setCurrentFuel(mainStand, currentFuel);
			}
		} catch (Exception e) {
		}

		if (p.isOnline() && !isDead) {
			// Field 2 of the main stand's name must match the driver's UUID unless the driver has
			// the override permission.
			if ((pl.removeOnDismountMap.get(VehicleType.CAR) && !p.hasPermission("Cars.overrideRemoveOnDismount")) || exitEvent.removeOnDismountSet()) {
				try {
					
					String[] data = mainStand.getCustomName().split(";");
					
					if (p.getUniqueId().toString().equals(data[2])	|| p.hasPermission("Cars.overrideOwner")) {
						
						// Health is read before remove, and fuel is read back from the stand
						// written above.
						double health = mainStand.getHealth();
						remove();
						
						if (pl.vehicleHealthEnabled || pl.fuelEnabled)
							VehicleType.CAR.getVehicleManager().giveItem(p, carT.getName(), health, EntityUtils.getCurrentFuel(mainStand, carT), super.getInventory().getContents());
						else
							VehicleType.CAR.getVehicleManager().giveItem(p, carT.getName(), super.getInventory().getContents());
					}
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Removes every stand and stops the task, but leaves the damage map and player map entries
	 * alone.
	 */
	@Override
	public void remove() {

		for (ArmorStand st : stands)
			st.remove();

		seatStand.remove();
		mainStand.remove();
		if(secondSeatStand != null)
			secondSeatStand.remove();

		if (TaskID != -1) {
			Bukkit.getScheduler().cancelTask(TaskID);
			TaskID = -1;
		}
	}

	/**
	 * Blocks count only when the car's fractional Y is below 0.5 or it is airborne, so a grounded
	 * car at Y 64.7 never collides.
	 */
	private boolean collide(Material m, Location l) {
		
		if(Math.abs(l.getY() - Math.floor(l.getY())) < 0.5 || !mainStand.isOnGround()) {
			if (m.isOccluding())
				return true;
	
			String name = m.toString();
	
			if (m == Material.GLASS || name.endsWith("_STAINED_GLASS"))
				return true;
	
			if (m == Material.REDSTONE_BLOCK)
				return true;
		}

		return false;
	}

	private int lastDamageTicks = 0;
	@Override
	public void damage(double dmg) {

		// The task raises lastDamageTicks by one per run up to 10, so hits arriving sooner are
		// dropped.
		if(lastDamageTicks == 10) {
			
			lastDamageTicks = 0;
			double health = mainStand.getHealth();
	
			if(health - dmg <= 0)
				die();
			else
				setHealth(health - dmg);
		}
	}

	/**
	 * Positive health below 1 is stored as 1; with a max of 100 and health 50, the seats get 10.
	 */
	@Override
	public void setHealth(double health) {
		// Sets the cars health
		
		if(health <= 0)
			die();
		else {
			if(health < 1)
				mainStand.setHealth(1);
			else
				mainStand.setHealth(health);
			
			double percentage = health / carT.getMaxHealth();
	
			seatStand.setHealth(20.0 * percentage);
			if(secondSeatStand != null)
				secondSeatStand.setHealth(20.0 * percentage);
		}
	}

	private boolean isDead = false;

	/**
	 * isDead is set first so the dismounted call below neither reseats the driver nor returns an
	 * item.
	 */
	private void die() {
		
		isDead = true;
		Location l = mainStand.getLocation().clone();
		l.getWorld().spawnParticle(Particle.EXPLOSION_HUGE, l, 1);

		
		p.sendMessage(pl.getLang().getValue("car-destroyed"));
		
		if(pl.soundsEnabled)
			l.getWorld().playSound(l, Sound.ENTITY_GENERIC_EXPLODE, pl.carExplodeVolume, 1);
		
		if(pl.playerVehicles.containsKey(p)) pl.playerVehicles.remove(p);
		
		if(pl.storageEnabledMap.get(getType()))
			super.dropItems(p.getLocation());
		
		dismounted();
		remove();
	}
	
	@Override
	public VehicleType getType() {return VehicleType.CAR;}

	@Override
	public void onDriverLeftClick() {}

	@Override
	public void onDriverRightClick() {
		
		// Opens the vehicle storage if its enabled
		if(pl.storageEnabledMap.get(getType()))
			super.openStorage(p);
	}

	@Override
	public void setFuel(double fuel) {
		this.currentFuel = fuel;
	}

	@Override
	public double getFuel() {
		return currentFuel;
	}

	/**
	 * The driver always comes first; the second seat's passenger is added only when it is a
	 * player.
	 */
	@Override
	public List<Player> getRidingPlayers() {
		ArrayList<Player> list = new ArrayList<>();
		
		list.add(p);
		
		if(secondSeatStand != null && secondSeatStand.getPassenger() instanceof Player)
			list.add((Player) secondSeatStand.getPassenger());
		
		return list;
	}

	/**
	 * Shared cooldown for both the empty-tank message and the fuel bar.
	 */
	private int timeUntilFuelMessage = 0;
	
	@Override
	public long getInteractBlockingTime() {
		return 20L;
	}
	
	
	public Vehicle getInstance() {return this;}
}
