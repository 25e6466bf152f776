/*
 * Runs a ridden mecha built from armor stands. The constructor reads each part's custom name into
 * offsets, sideways multipliers and extra yaw, registers the mecha in the plugin's damage map, and
 * starts a repeating sync task. On each tick that task counts down cooldowns, burns fuel, handles
 * step-up and collisions, applies thrust and speed, and moves every part and the seat around the
 * main stand. Right click fires a particle gun and left click fires a hook whose arm animation
 * uses packet-only fake stands. The hook pulls the mecha by setting velocityOverridenTicks, which
 * the tick task then respects. Dismounting or dying stops the task, grounds the mecha, stores its
 * fuel and can turn it back into an item.
 */
package es.zentevia.vehicles.vehicle;

import es.zentevia.vehicles.VehiclesMain;
import es.zentevia.vehicles.enums.VehicleType;
import es.zentevia.vehicles.events.VehicleCollideEvent;
import es.zentevia.vehicles.events.VehicleExitEvent;
import es.zentevia.vehicles.interfaces.Vehicle;
import es.zentevia.vehicles.utils.EntityUtils;
import es.zentevia.vehicles.utils.MaterialUtils;
import es.zentevia.vehicles.vehicletypes.MechaType;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;

/**
 * Suppresses warnings for the deprecated Bukkit calls used below, such as setMaxHealth,
 * getPassenger and setPassenger.
 */
@SuppressWarnings("deprecation")
public class Mecha implements Vehicle {

	/**
	 * Holds -1 whenever no repeating task is scheduled; dismounted and remove both test it so the
	 * task is cancelled and the mecha grounded only once.
	 */
	private int TaskID = -1;
	private ArmorStand mainStand;
	/**
	 * Every decorative part; each tick moves it with positionPart, and both projectiles ignore it.
	 */
	private ArrayList<ArmorStand> stands;
	private ArmorStand seatStand;
	/**
	 * Ejected at construction and left without gravity on dismount; it is not moved by the tick
	 * task.
	 */
	private ArmorStand movilityStand;
	private double initialZ;
	/**
	 * Per-part data parsed from field 3 of the part's custom name, an "x/y/z" offset whose z is
	 * scaled against initialZ.
	 */
	private HashMap<ArmorStand, Vector> vectors = new HashMap<>();
	/**
	 * Field 2 of each part's name: how far the part is shifted sideways from the main stand's
	 * centre.
	 */
	private HashMap<ArmorStand, Double> multiplys = new HashMap<>();
	/**
	 * Optional field 4 of a part's name, an extra yaw added to the mecha's yaw; parts without it
	 * face straight along the mecha.
	 */
	private HashMap<ArmorStand, Float> rValues = new HashMap<>();
	private Player p;
	private MechaType mechaT;
	private VehiclesMain pl;
	/**
	 * Loaded only when fuel is enabled, so otherwise it stays 0 and the shot code, which only
	 * subtracts while it is positive, leaves it at 0.
	 */
	private double currentFuel;
	/**
	 * Ticks of thrust left; starts full at getThrustTime, drops by 1 for each tick space is held
	 * and refills while space is released.
	 */
	private double thrustAvailableTime;

	
	//Gun
	private ArmorStand gunCannon;
	private ArmorStand leftHand;
	private List<ArmorStand> leftHandFingers = new ArrayList<>();
	/**
	 * Ticks until the gun may fire again; set by shootGun and decremented by the tick task.
	 */
	private double gunUseTimeLeft = 0;
	private double hookUseTimeLeft = 0;
	/**
	 * True while a hook projectile is in flight; it blocks a second hook and pauses the hook
	 * cooldown.
	 */
	private boolean hookInUse = false;

	public Mecha(ArmorStand mainStand, ArmorStand seatStand, ArmorStand movilityStand, ArrayList<ArmorStand> standList, Player p, MechaType mechaT) {
		pl = VehiclesMain.getPlugin();
		EntityUtils.setBoundingBox(mainStand,VehicleType.MECHA.getBoundingBoxData());
		EntityUtils.setGravity(mainStand,true);
		this.mainStand = mainStand;
		stands = standList;
		this.seatStand = seatStand;
		this.movilityStand = movilityStand;
		// Field 5 of the main stand's ';'-separated custom name is the reference depth that
		// positionPart divides every part's stored z by. Field 2 of the same name is compared
		// with the driver's UUID in dismounted.
		initialZ = Float.parseFloat(mainStand.getCustomName().split(";")[5]);
		// Removes any passenger from the mobility stand before the mecha takes over.
		this.movilityStand.eject();
		this.p = p;
		this.mechaT = mechaT;

		if(pl.fuelEnabled)
			currentFuel = EntityUtils.getCurrentFuel(this.mainStand, mechaT);

		// Thrust starts full, so a fresh mecha can fly at once.
		thrustAvailableTime = mechaT.getThrustTime();

		// For each part, name field 2 is the sideways multiplier, field 3 the offset and optional
		// field 4 the extra yaw, with commas turned into dots so decimals written with a comma
		// parse; helmet display names tag the gun cannon, the left hand and its fingers.
		for (ArmorStand stand : standList) {
			String[] ss = stand.getCustomName().split(";");
			Vector vector = vectorFromString(ss[3]);
			vectors.put(stand, vector);
			multiplys.put(stand, Double.parseDouble(ss[2].replace(",", ".")));
			if(ss.length>4) {
				rValues.put(stand, Float.parseFloat(ss[4].replace(",", ".")));
			}

			ItemStack helmet =stand.getEquipment().getHelmet();
			if(helmet.hasItemMeta() && helmet.getItemMeta().hasDisplayName()) {
				if(helmet.getItemMeta().getDisplayName().equals("GUN_CANNON")) {
					gunCannon = stand;
				} else if (helmet.getItemMeta().getDisplayName().equals("LEFT_HAND")){
					leftHand = stand;
				} else if(helmet.getItemMeta().getDisplayName().equals("LEFT_HAND_FINGER")) {
					leftHandFingers.add(stand);
				}
			}
		}


		// Max health is set before setHealth, whose seat percentage divides by the type's max
		// health.
		this.mainStand.setMaxHealth(this.mechaT.getMaxHealth());
		setHealth(this.mainStand.getHealth());
		// The key is the saved UUID if present, else the entity UUID; dismounted rebuilds the same
		// key to remove this entry.
		String savedUUID = EntityUtils.getSavedUUID(this.mainStand);
		if(savedUUID == null) {
			savedUUID = this.mainStand.getUniqueId().toString();
		}
		pl.damageMap.put(savedUUID, this);

		// Period 0 makes the scheduler run this every server tick, which the 20-tick fuel and
		// message counters below rely on.
		TaskID = Bukkit.getServer().getScheduler().scheduleSyncRepeatingTask(VehiclesMain.getPlugin(), new Runnable() {
			// Speed gained or lost per tick while accelerating or braking.
			double toAdd = mechaT.getAcelerationValue();
			// Updated only on ticks where the stand moved at least addX, so a stuck mecha keeps
			// comparing against the same point.
			Location lastLoc = Mecha.this.mainStand.getLocation().clone();
			int soundTicks = 0;
			int fuelTicks = 0;
			// Throttles action bar messages: after a send it is set to 20 and counts down, so
			// messages go out once every 21 ticks.
			int timeUntilFuelMessage = 0;
			// Read once when the task is created; later changes to the plugin flags do not reach
			// this task.
			private final boolean soundEnabled = pl.soundsEnabled;
			private final boolean particlesEnabled = pl.particlesEnabled;
			@Override
			public void run() {
				// Any exception is printed and ends only this tick; the task keeps running.
				try{
					//Check Gun cooldown
					if(gunUseTimeLeft > 0) {
						gunUseTimeLeft -=1;
						// Clamps to zero in case the delay is not a whole number.
						if(gunUseTimeLeft < 0) gunUseTimeLeft = 0;
					}	
					
					//Check hook cooldown
					if(!hookInUse && hookUseTimeLeft > 0) {
						hookUseTimeLeft -=1;
						if(hookUseTimeLeft < 0) hookUseTimeLeft = 0;
					}

					//Check fuel
					if(pl.fuelEnabled) {
						fuelTicks++;
						// Burns getFuelWasteSpeed once per 20 ticks; for example 100 fuel at a
						// waste of 1 lasts 2000 ticks. The clamp to 0 lets the empty check below
						// test for exactly 0.
						if(fuelTicks == 20) {
							fuelTicks = 0;
							if(currentFuel > 0) {
								currentFuel-= mechaT.getFuelWasteSpeed();
							}
							if(currentFuel<0) {
								currentFuel = 0;
							}
						}
					}	

					//Check if drivers seat is empty
					if(seatStand.getPassenger()==null) {
						dismounted();
						return;
					}

					//Check if driver is online
					if(!p.isOnline()) {
						// The offline driver is ejected first so dismounted sees an empty seat.
						seatStand.eject();
						dismounted();
						return;
					}

					// Counts up to 10 and stays there; damage accepts a hit only at 10 and then
					// resets it, so hits closer than 10 ticks apart are ignored.
					if(lastDamageTicks < 10) lastDamageTicks++;

					// Index 0 of the result is the turn amount and index 1 the forward input; a
					// negative forward means backing up.
					float[] sides = EntityUtils.sidesFront(p);
					float turn = sides[0];
					double forward = sides[1];

					//Check if mounted vehicle is not moving and do Step assist
					double distance = lastLoc.distance(mainStand.getLocation());
					Location newLoc = mainStand.getLocation().clone();
					// Moving less than the current speed suggests the mecha is blocked, so the
					// block one bounding-box width plus 0.1 ahead in its facing is examined.
					if(distance < addX) {
						Location step = newLoc.add(newLoc.getDirection().normalize().multiply( VehicleType.MECHA.getBoundingBoxData().getXWidth() + 0.1 ));
						Block targetBlock = step.getBlock();
						//Check if vehicle has enough fuel to be driven
						if (MaterialUtils.canGoUp(mainStand, targetBlock, mainStand.getLocation())
								&& ((forward > 0 && currentFuel > 0) || !pl.fuelEnabled)) {
							// Step up!
							Location stepUpLoc = mainStand.getLocation();
							// Lifts the mecha to 0.1 above the top of that block's bounding box.
							stepUpLoc.setY(targetBlock.getBoundingBox().getMaxY() + 0.1);
							EntityUtils.setLocation(mainStand, stepUpLoc);

						} else if(collide(targetBlock.getType(), mainStand.getLocation())) {
							// getInstance is used because inside this runnable "this" is the
							// runnable, not the mecha.
							VehicleCollideEvent collideEvent = new VehicleCollideEvent(getInstance());
							Bukkit.getPluginManager().callEvent(collideEvent);
							addX = 0;
							addZ = 0;
						}
					} else {
						lastLoc = newLoc;
					}

					if(pl.fuelEnabled) {
						// With no fuel, inputs are zeroed so the mecha only slows down; the empty
						// message appears only while the driver is pressing keys.
						if(currentFuel == 0) {
							if(forward != 0 || turn != 0) {
								if(timeUntilFuelMessage == 0) {
									timeUntilFuelMessage = 20;

									//All this is to display action bar message
									p.spigot().sendMessage(ChatMessageType.ACTION_BAR,
											new TextComponent(pl.getLang().getValue("vehicle-fuel-empty")));
								} else {
									timeUntilFuelMessage--;
								}
							}
							forward = 0;
							turn = 0;
							soundTicks = 0;
						} else if(pl.fuelBarEnabled){
							if(timeUntilFuelMessage == 0) {
								timeUntilFuelMessage = 20;
								// Percentage of capacity, for example 30 fuel of 120 gives 25.
								double fuelPercentage = (currentFuel*100)/mechaT.getFuelCapacity();
								if(pl.fuelBarType != 1) {
									String iconBar = pl.getLang().getValue("vehicle-fuel-iconBar-prefix");

									int iconFuelBarSize = pl.iconFuelBarSize;
									double fullLevel = fuelPercentage/100;
									// Rounds down: a 10-icon bar at 25% fills 2 icons and leaves 8
									// empty.
									int filledIcons = (int) (iconFuelBarSize*fullLevel);
									for (int i = 0; i < iconFuelBarSize; i++) {
										if(filledIcons > i) {
											iconBar += pl.getLang().getValue("vehicle-fuel-iconBar-icon");
										} else {
											iconBar += pl.getLang().getValue("vehicle-fuel-iconBar-emptyIcon");
										}
									}
									iconBar +=pl.getLang().getValue("vehicle-fuel-iconBar-suffix");


									//All this is to display action bar message
									p.spigot().sendMessage(ChatMessageType.ACTION_BAR,
											new TextComponent(iconBar));
								} else {

									//All this is to display action bar message
									String fuelPercentageStr = "100";
									// Shows "100" when full, otherwise up to two decimals in the
									// default locale, for example 33.333 shows as 33.33.
									if(currentFuel < mechaT.getFuelCapacity()) {
										fuelPercentageStr = new DecimalFormat("#.##").format(fuelPercentage);
									}
									p.spigot().sendMessage(ChatMessageType.ACTION_BAR,
											new TextComponent(pl.getLang().getValue("vehicle-fuel-bar").replace("<fuelPercentage>", fuelPercentageStr) ));
								}
							} else {
								timeUntilFuelMessage --;
							}
						}
					}


					// Vertical speed is carried over from the current velocity so gravity keeps
					// acting; horizontal speed comes from addX and addZ.
					double velocityY = mainStand.getVelocity().getY();
					org.bukkit.util.Vector vector = mainStand.getLocation().getDirection();
					boolean pressingSpace = false;
					// Space is read only while at least one full tick of thrust remains.
					if(thrustAvailableTime >= 1) {
						pressingSpace = EntityUtils.isSpacePressed(p);
					}

					//If we have enough thrust time left
					if(pressingSpace) {
						thrustAvailableTime-=1;
						if(thrustAvailableTime<0) {
							thrustAvailableTime = 0;
						}

						// Each held tick adds the type's thrust acceleration to the vertical
						// speed.
						velocityY+=mechaT.getThrustAcceleration();
						if(particlesEnabled) {
							mainStand.getWorld().spawnParticle(Particle.FLASH, mainStand.getLocation().clone().subtract(0, 0.5, 0), 1, 0.0, 0.0, 0.0, 1);
						}
						mainStand.getWorld().playSound(mainStand.getLocation(), Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, pl.mechaThrustVolume, 0.9f);
					} else {
						//If we have not reached max thrust time
						if(thrustAvailableTime < mechaT.getThrustTime()) {
							if(mainStand.isOnGround()) {
								thrustAvailableTime+=mechaT.getThrustRecoverSpeed();
							} else {
								//If not on ground lower restore speed
								double customSpeed = mechaT.getThrustRecoverSpeed()/2.5;
								if(customSpeed>0.9) {
									customSpeed=0.9;
								}
								thrustAvailableTime+=customSpeed;
							}

							if(thrustAvailableTime > mechaT.getThrustTime()) {
								thrustAvailableTime = mechaT.getThrustTime();
							}
						}

					}


					if(forward > 0) {
						double dirX = vector.getX();
						double dirZ = vector.getZ(); 

						// Both speeds grow by toAdd only while each direction component times its
						// speed stays within plus or minus max speed. Facing straight along X
						// makes dirZ zero, so only the X product can stop the growth.
						if(dirX*addX< mechaT.getMaxSpeed() && dirZ*addZ < mechaT.getMaxSpeed()  && dirX*addX> -mechaT.getMaxSpeed() && dirZ*addZ > -mechaT.getMaxSpeed()) {
							addX += toAdd;
							addZ += toAdd;
						}


						// The hook sets velocityOverridenTicks to 2; while it counts down, the
						// hook's pull velocity is left alone, stopped on its last tick, and the
						// speeds are reset.
						if(velocityOverridenTicks == 0 ) {
							mainStand.setVelocity(new Vector(vector.getX()*addX, velocityY, vector.getZ()*addZ));
						} else {
							if(velocityOverridenTicks == 1) {
								mainStand.setVelocity(new Vector(0, 0, 0));
							}
							velocityOverridenTicks--;
							addX = 0;
							addZ = 0;
						}

					} else {
						//If not on max backwards speed
						if(addX > -mechaT.getMaxBackwardsSpeed()-toAdd) {							
							if(forward < 0) {
								if(addX < 0) {
									addX -= toAdd/2;
								} else {
									addX -= toAdd * (forward * -3.5);
								}

							} else if (forward == 0 && addX < 0) {
								addX += toAdd;
							} else if(addX > 0) {
								if(addX < toAdd) {
									addX = 0;
								} else {
									addX -= toAdd;
								}
							} else if(addX > -toAdd) {
								addX = 0;
							} else {
								addX += toAdd;
							}
						}

						if(addZ > -mechaT.getMaxBackwardsSpeed()-toAdd) {
							if(forward < 0) {
								if(addZ < 0) {
									addZ -= toAdd/2;
								} else {
									addZ -= toAdd * (forward * -3.5);
								}
							} else if (forward == 0 && addZ < 0) {
								addZ += toAdd;
							} else if(addZ > 0) {
								if(addZ < toAdd) {
									addZ = 0;
								} else {
									addZ -= toAdd;
								}
							} else if(addZ > -toAdd) {
								addZ = 0;
							} else {
								addZ += toAdd;
							}
						}



						// Clamps reverse speed to the type's max backwards speed.
						if(addX<-mechaT.getMaxBackwardsSpeed()) {
							addX = -mechaT.getMaxBackwardsSpeed();
						}

						if(addZ<-mechaT.getMaxBackwardsSpeed()) {
							addZ = -mechaT.getMaxBackwardsSpeed();
						}


						if(velocityOverridenTicks == 0 ) {
							mainStand.setVelocity(new Vector(vector.getX()*addX, velocityY, vector.getZ()*addZ));
						} else {
							if(velocityOverridenTicks == 1) {
								mainStand.setVelocity(new Vector(0, 0, 0));
							}
							velocityOverridenTicks--;
							addX = 0;
							addZ = 0;
						}
					}


					// Turning is applied by subtracting the turn amount from the main stand's yaw.
					float newYaw = EntityUtils.getYaw(mainStand) - turn;
					EntityUtils.setYaw(mainStand, newYaw);

					// Parts are placed only after the main stand has moved and turned, so they
					// follow its new position.
					for (ArmorStand stand : stands) {
						positionPart(stand);
					}


					// The seat sits 0.5 above the main stand and faces where the driver looks, not
					// where the mecha faces.
					Location seatLocation = mainStand.getLocation().clone().add(0,0.5,0);
					seatLocation.setYaw(EntityUtils.getYaw(p));
					EntityUtils.setLocation(seatStand, seatLocation);


					if(soundEnabled) {
						soundTicks++;
						// The engine sound plays every third tick.
						if(soundTicks>2) {
							mainStand.getWorld().playSound(mainStand.getLocation(), Sound.ENTITY_WOLF_SHAKE, pl.mechaEngineVolume, 0.9f);
							soundTicks = 0;
						}

					}


				}catch(Exception e) {
					e.printStackTrace();
				}	
			}
		}, 0 , 0);
	}

	/**
	 * These field initializers run before the constructor body, so the tick task starts with zero
	 * speed. The speeds are scalars multiplied by the facing direction's X and Z components.
	 */
	private double addX = 0;
	private double addZ = 0;
	private int velocityOverridenTicks = 0;
	/**
	 * Parses an "x/y/z" string with comma or dot decimals, for example "1,5/0/-2" gives (1.5, 0,
	 * -2); fewer than three fields throws.
	 */
	private Vector vectorFromString(String s) {
		Vector vector = new Vector();
		String[] ss = s.split("/");
		vector.setX(Double.parseDouble(ss[0].replace(",", ".")));
		vector.setY(Double.parseDouble(ss[1].replace(",", ".")));
		vector.setZ(Double.parseDouble(ss[2].replace(",", ".")));
		return vector;
	}


	/**
	 * Moves the centre sideways by the part's multiplier along yaw+90. It then rebuilds the
	 * offset's X and Z as the facing direction times z/initialZ while keeping its Y, and places
	 * the part at centre minus offset. For example, with initialZ 2, stored z 1 and facing +Z, the
	 * part sits 0.5 behind the centre and y lower.
	 */
	private void positionPart(ArmorStand stand) {
		Location center = mainStand.getLocation().clone();
		center.setYaw(center.getYaw());
		Vector direction = center.getDirection().clone();
		Vector offset = vectors.get(stand).clone();
		double z = offset.getZ();
		center.add(getDirection(center.getYaw()+90, center.getPitch())
				.multiply(multiplys.get(stand)));
		offset.setX(direction.getX() * z/initialZ);
		offset.setZ(direction.getZ() * z/initialZ);
		float extraYaw = 0;
		if(rValues.containsKey(stand)) {
			extraYaw += rValues.get(stand);
		}
		Location target = center.subtract(offset);
		// The part keeps its own pitch, which holds whatever pose tilt it was given; only its yaw
		// follows the mecha.
		target.setPitch(stand.getLocation().getPitch());
		target.setYaw(mainStand.getLocation().getYaw() + extraYaw);
		stand.teleport(target);
	}

	/**
	 * Same formula Bukkit uses for Location direction: yaw 0 gives (0,0,1) and yaw 90 gives
	 * (-1,0,0) at pitch 0, so the yaw+90 used by positionPart points to the mecha's right.
	 */
	private Vector getDirection(float yaw, float pitch) {
		Vector vector = new Vector();
		double rotX = (yaw);
		double rotY = (pitch);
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
	 * Teleport the armorstand down until it touches the ground
	 */
	private void teleportToNearestBlock() {
		// The scan stops at the world's minimum height, and does nothing if the stand is already
		// on the ground or at or below that height.
		int minY = EntityUtils.getWorldMinY(mainStand.getWorld());
		if (mainStand.isOnGround()) {
			return;
		}
		else if (mainStand.getLocation().getY() <= minY) {
			return;
		}
		for (double i = mainStand.getLocation().getY(); i > minY; i--) {
			Location newLoc = mainStand.getLocation().clone();
			newLoc.setY(i);
			if (newLoc.getBlock().getType().isSolid()) {
				// Block Y plus 1 puts the mecha on top of the first solid block found one block at
				// a time below it.
				newLoc.setY(newLoc.getBlock().getY() + 1);
				mainStand.teleport(newLoc);
				EntityUtils.setLocation(mainStand, newLoc);
				break;
			}
		}
	}

	@Override
	public void dismounted() {
		VehicleExitEvent exitEvent =  new VehicleExitEvent(p, this);
		Bukkit.getPluginManager().callEvent(exitEvent);
		if(p.isOnline() && exitEvent.isCancelled() && !isDead) {
			seatStand.setPassenger(p);
			return;
		}

		if(pl.playerVehicles.containsKey(p)) {
			pl.playerVehicles.remove(p);
		}
		// Grounding runs before the task is cancelled and only on the first call, since TaskID is
		// then reset.
		if(TaskID != -1) {
			teleportToNearestBlock();
			Bukkit.getScheduler().cancelTask(TaskID);
			TaskID = -1;
		}
		String savedUUID = EntityUtils.getSavedUUID(mainStand);
		if(savedUUID == null) {
			savedUUID = mainStand.getUniqueId().toString();
		}

		if(pl.damageMap.containsKey(savedUUID)) {
			pl.damageMap.remove(savedUUID);
		}

		if(movilityStand != null)
			EntityUtils.setGravity(movilityStand, false);

		// Errors here are ignored so the item step below still runs.
		try {
			if(mainStand != null) {
				EntityUtils.setGravity(mainStand, false);
				for (ArmorStand stand : stands) {
					positionPart(stand);
				}
				seatStand.eject();
				Location loc = mainStand.getLocation().clone().add(0,0.5,0);
				EntityUtils.setLocation(seatStand, loc);
				// Stores fuel on the main stand so a later Mecha built from it, or the item below,
				// reads it back.
				EntityUtils.setCurrentFuel(mainStand,currentFuel);
			}
		} catch (Exception e) {

		}

		// Converts to an item only for a live, online driver, when the type removes on dismount
		// and the driver lacks the override permission, or when the event requested removal.
		if(p.isOnline() && !isDead && ((pl.removeOnDismountMap.get(VehicleType.MECHA) && !p.hasPermission("Mechas.overrideRemoveOnDismount")) || exitEvent.removeOnDismountSet())) {
			try {
				String[] ss = mainStand.getCustomName().split(";");
				// Only the owner, whose UUID is field 2 of the main stand's name, or a holder of
				// the owner override may pick the mecha up.
				if(p.getUniqueId().toString().equals(ss[2]) || p.hasPermission("Mechas.overrideOwner")) {

					//Save data to item
					double health = mainStand.getHealth();

					remove();
					if(pl.vehicleHealthEnabled || pl.fuelEnabled) {
						// Fuel is read back from the main stand, where it was stored just above.
						VehicleType.MECHA.getVehicleManager().giveItem(p, mechaT.getName() , health, EntityUtils.getCurrentFuel(mainStand, mechaT));
					} else {
						VehicleType.MECHA.getVehicleManager().giveItem(p, mechaT.getName());
					}
				}
			} catch (Exception e) {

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

	private boolean collide(Material t, Location loc) {
		// Standing on ground at a height whose fractional part is at least 0.5, such as y 64.5 on
		// a slab, never counts as a collision. Otherwise occluding blocks, glass, any stained
		// glass and redstone blocks block the mecha.
		if(Math.abs(loc.getY() - Math.floor(loc.getY())) >= 0.5 && mainStand.isOnGround()) {
			return false;
		}

		if (t.isOccluding()) {
			return true;
		} else if (t == Material.GLASS || t.toString().endsWith("_STAINED_GLASS") || t== Material.REDSTONE_BLOCK) {
			return true;
		} else {
			return false;
		}

	}


	private int lastDamageTicks = 0;
	@Override
	public void damage(double damage) {
		//Prevent low fram spam
		if(lastDamageTicks == 10) {
			lastDamageTicks = 0;
		} else {
			return;
		}


		//Check if the mecha is going to die

		double health = mainStand.getHealth();
		// Damage that would bring health to 0 or below destroys the mecha instead of setting
		// health.
		if(health - damage <= 0) {
			die();
		} else {
			setHealth(health -damage);
		}
	}


	@Override
	public void setHealth(double health) {
		if(health <= 0) {
			die();
		} else {
			
			if(health < 1) {
				mainStand.setHealth(1);
			} else {
				mainStand.setHealth(health);
			}


			//Set driver seat health percentage
			double healthPercentage = health/mechaT.getMaxHealth();
			seatStand.setHealth(20*healthPercentage);

		}
	}
	/**
	 * Set before dismounted runs so a cancelled exit event does not reseat the driver and no item
	 * is given back.
	 */
	private boolean isDead = false;
	/**
	 * Plays the explosion, unregisters the driver, then runs dismounted before remove so the task
	 * is stopped and fuel saved before the stands disappear.
	 */
	private void die() {
		isDead = true;
		Location location = mainStand.getLocation().clone();
		location.getWorld().spawnParticle(Particle.EXPLOSION_HUGE, location, 1);
		p.sendMessage(pl.getLang().getValue("mecha-destroyed"));

		if(pl.soundsEnabled)
			location.getWorld().playSound(location, Sound.ENTITY_GENERIC_EXPLODE, pl.mechaExplodeVolume, 1);

		if(pl.playerVehicles.containsKey(p)) {
			pl.playerVehicles.remove(p);
		}

		dismounted();
		remove();
	}
	
	
	
	private void shootGun() {
		// Fires only when the gun is enabled, off cooldown and, with fuel on, there is at least
		// one shot's worth of fuel.
		if(!mechaT.isGunEnabled()) return;
		if(gunUseTimeLeft > 0) return;
		if(pl.fuelEnabled && mechaT.getGunFuelWaste() >0 && currentFuel < mechaT.getGunFuelWaste()) {
			return;
		}
		if(gunCannon != null) {
			if(currentFuel > 0) {
				currentFuel -= mechaT.getGunFuelWaste();
				if(currentFuel < 0) currentFuel = 0;
			}
			gunUseTimeLeft = mechaT.getGunShootDelay();
			
			final double maxGunRange = mechaT.getGunRange();
			final double velocity = mechaT.getGunProjectileSpeed();
			final double particleDistance = 0.25;
			
			Location viewPoint = gunCannon.getLocation().clone();
			float vertical = p.getLocation().getPitch();
			if(vertical > 35) vertical = 35;
			if(vertical < -35) vertical = -35;
			// Aims from the cannon's reversed yaw: cannon yaw 190 and player yaw 30 give a delta
			// of -20, so the view yaw becomes 210. After the horizontal flip below, the shot
			// travels along yaw 30. The player's aim is followed within 40 degrees sideways and 35
			// degrees of pitch.
			float finalCannonYaw = (gunCannon.getLocation().getYaw()-180) % 360 ;
			float playerYaw = (p.getLocation().getYaw()  % 360);
			float deltaYaw = finalCannonYaw - playerYaw;
			if(deltaYaw > 180) {
				deltaYaw -=360;
			} else if(deltaYaw < -180) {
				deltaYaw +=360;
			}
			
			if(deltaYaw < -40) {
				deltaYaw = -40;
			} else if(deltaYaw > 40) {
				deltaYaw = 40;
			}
			
			viewPoint.setPitch(vertical);
			viewPoint.setYaw(viewPoint.getYaw() -deltaYaw);
			// Shots start 1.65 blocks above the cannon stand.
			Location shootLoc = viewPoint.clone().add(0, 1.65, 0);
			shootLoc.getWorld().playSound(shootLoc, Sound.ENTITY_ENDERMAN_TELEPORT, pl.mechaGunVolume, 0.6f);
			
			// Multiplying by (-1,1,-1) reverses only the horizontal part, undoing the 180-degree
			// turn in the yaw while keeping the pitch.
			Vector offset = viewPoint.clone().getDirection().multiply(new Vector(-1,1,-1)).normalize().multiply(maxGunRange);
			Location maxGunRangePoint = shootLoc.clone().add(offset);
			
			Vector towardsPlayerVector = viewPoint.clone().getDirection().multiply(new Vector(-1,1,-1)).normalize().multiply(velocity);
			// Number of ticks of flight, for example range 50 at speed 2 gives 25, running x from
			// 0 to 25.
			final double totalTimes = maxGunRangePoint.distance(shootLoc) / velocity;
			
			double damage = mechaT.getGunDamage();
			final Color gunColor = mechaT.getGunColor();
			
			ArrayList<Entity> ignoredEntities = new ArrayList<>();
			ignoredEntities.add(mainStand);
			ignoredEntities.add(seatStand);
			ignoredEntities.add(p);
			for (ArmorStand stand: stands) {
				ignoredEntities.add(stand);
			}
			
			
			new BukkitRunnable() {
				Location currentLoc = shootLoc.clone();
				// Each shot gets its own copy so entities skipped by one shot are not skipped by
				// another.
				ArrayList<Entity> checkedEntities = (ArrayList<Entity>) ignoredEntities.clone();
				int x = 0;
				@Override
				public void run() {
					if(x > totalTimes) {
						this.cancel();
						return;
					}
					
					//Calculate projectile location
					if(x > 0) {
						// After the first tick the shot moves velocity per tick in 0.25-block
						// steps, checking each step; speed 2 makes 8 checks per tick.
						for (int i = 0; i < velocity/particleDistance; i++) {
							currentLoc = this.currentLoc.add(towardsPlayerVector.clone().divide(new Vector(velocity/particleDistance, velocity/particleDistance, velocity/particleDistance)));
							if(checkLocation(this.currentLoc)) {
								this.cancel();
								return;
							}
						}
					} else  {
						if(checkLocation(this.currentLoc)) {
							this.cancel();
							return;
						}
					}
					
					x++;
				}
				
				// Draws a dust particle and stops on a solid block. Living entities within 3
				// blocks are hit when the point lies inside their bounding box, and the damage is
				// credited to the driver. Non-living entities and those without a box are
				// remembered and skipped afterwards.
				public boolean checkLocation(Location currentLoc) {
					Particle.DustOptions options = new Particle.DustOptions(gunColor, 2);
					gunCannon.getWorld().spawnParticle(Particle.REDSTONE, currentLoc, 1, options);
					if(currentLoc.getBlock().getType().isSolid()) {
						return true;
					}
					//Check for entities
					for (Entity entity : currentLoc.getWorld().getNearbyEntities(currentLoc, 3, 3, 3)) {
						if(this.checkedEntities.contains(entity)) continue;
						if(!(entity instanceof LivingEntity)) {
							this.checkedEntities.add(entity);
							continue;
						}
						
						BoundingBox box = entity.getBoundingBox();
						
						if(box==null) {
							this.checkedEntities.add(entity);
							continue;
						}
						if(currentLoc.getX() >= box.getMinX() && currentLoc.getY() >= box.getMinY() && currentLoc.getZ() >= box.getMinZ() &&
								currentLoc.getX() <= box.getMaxX() && currentLoc.getY() <= box.getMaxY() && currentLoc.getZ() <= box.getMaxZ()) {
							//Projectile hit
							((LivingEntity) entity).damage(damage, Mecha.this.p);
							return true;
						}
					}
					return false;
				}
				
				
			}.runTaskTimer(VehiclesMain.getPlugin(), 0, 0);
		}
	}
	
	private void shootHook() {
		// Needs the hook enabled, no hook in flight, the cooldown spent and, with fuel on, enough
		// fuel.
		if(!mechaT.isHookEnabled()) return;
		if(hookInUse) return;
		if(hookUseTimeLeft > 0) return;
		if(pl.fuelEnabled &&  mechaT.getHookFuelWaste() >0 && currentFuel < mechaT.getHookFuelWaste()) {
			return;
		}
		
		if(leftHand != null) {
			if(currentFuel > 0) {
				currentFuel -= mechaT.getHookFuelWaste();
				if(currentFuel < 0) currentFuel = 0;
			}
			
			hookUseTimeLeft 	= mechaT.getHookShootDelay();
			hookInUse 			= true;
			
			
			final double maxHookRange = mechaT.getHookRange();
			final double velocity = mechaT.getHookProjectileSpeed();
			final double particleDistance = 0.25;
			
			Location handLocation = leftHand.getLocation().clone();
			handLocation.setPitch(0);
			Location leftHandStartLocation = handLocation.clone().add(0,0.9,0);
			// Offset from the main stand to the hook's start; a block hit moves the mecha so this
			// offset lands on the hit point.
			Location leftHandStartOffset = leftHandStartLocation.clone().subtract(mainStand.getLocation());
			
			leftHandStartLocation.getWorld().playSound(leftHandStartLocation, Sound.ENTITY_FIREWORK_ROCKET_BLAST , pl.mechaHookVolume, 0.6f);
			
			// Hand pitch is zeroed so the hook flies level.
			Vector offset = handLocation.clone().getDirection().normalize().multiply(maxHookRange);
			Location maxHookRangePoint = leftHandStartLocation.clone().add(offset);
			
			Vector towardsPlayerVector = handLocation.clone().getDirection().normalize().multiply(velocity);
			final double totalTimes = maxHookRangePoint.distance(leftHandStartLocation) / velocity;
			
			double damage = mechaT.getHookDamage();
			ArrayList<Entity> ignoredEntities = new ArrayList<>();
			ignoredEntities.add(mainStand);
			ignoredEntities.add(seatStand);
			ignoredEntities.add(p);
			for (ArmorStand stand: stands) {
				ignoredEntities.add(stand);
			}
			//Calculate players nearby so we can send them packets
			List<Player> entityPlayers = new ArrayList<>();
			for(Player p : Bukkit.getOnlinePlayers()) {
				if(p.getWorld() == leftHandStartLocation.getWorld()) {
					// Squared distance 60 covers players within about 7.7 blocks; only they see
					// the fake arm and later get its cleanup packets.
					if(p.getLocation().distanceSquared(leftHandStartLocation) <= 60) {
						entityPlayers.add(p);
					}
				}
			}
			
			//Here we cache the location of every arm piece so we can later calculate where to spawn the fake entitties
			HashMap<ArmorStand, Location> animationEntityStartLocations = new HashMap<>();
			
			HashMap<ArmorStand, Object> fakeAnimationEntities = new HashMap<ArmorStand, Object>();
			HashMap<ArmorStand, Object> armorstandEquaipmnets = new HashMap<ArmorStand, Object>();
			
			//Store current arm location
			animationEntityStartLocations.put(leftHand, leftHand.getLocation().clone());
			for (ArmorStand stand : leftHandFingers) {
				animationEntityStartLocations.put(stand, stand.getLocation().clone());
			}
			
			//Create original entities
			for(ArmorStand stand : animationEntityStartLocations.keySet()) {
				// For each arm piece, its equipment is kept for restoring and a packet-only copy
				// is created with the same visibility, size, arms and pose. Each nearby player
				// gets an empty-equipment packet hiding the real piece, then the copy's spawn and
				// metadata packets. Metadata and equipment are sent again one tick later.
				Object nmsO = EntityUtils.getNMSEntity(stand);
				Object equipmentO = EntityUtils.getArmorStandEquipment(nmsO);
				armorstandEquaipmnets.put(stand,equipmentO);
				Object fakeEntity = EntityUtils.createNMSArmorStand(stand.getLocation(),!stand.isVisible(),  stand.isSmall(), stand.hasArms());
				
				//Copy pose from original armorstand
				Object pose = EntityUtils.getArmorStandPose(nmsO);
				EntityUtils.setArmorStandPose(fakeEntity, pose);
				
				Object metadata = EntityUtils.getMetadata(nmsO);
				//For each player
				for(Player p : entityPlayers) {
					//Hide the original
					EntityUtils.sendEmptyEquipmentPacket(p, nmsO);
					
					//Create the new arm piece
					EntityUtils.sendSpawnPacket(p, fakeEntity);
					EntityUtils.sendMetadataPacket(p, fakeEntity, metadata);
					
					//Resend metadata and equipment in a scheduled task
					Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(VehiclesMain.getPlugin(), new Runnable() {						
						@Override
						public void run() {
							EntityUtils.sendMetadataPacket(p, fakeEntity, metadata);
							EntityUtils.sendEquipmentPacket(p, fakeEntity, equipmentO);
						}
					}, 0);
				}
				
				fakeAnimationEntities.put(stand, fakeEntity);
			}
			
			
			new BukkitRunnable() {
				Location currentLoc = leftHandStartLocation.clone();
				ArrayList<Entity> checkedEntities = (ArrayList<Entity>) ignoredEntities.clone();
				int x = 0;
				
				@Override
				public void run() {
					// Every way the flight ends clears hookInUse and restores the real arm, so the
					// cooldown can start.
					if(x > totalTimes) {
						this.cancel();
						hookInUse = false;
						resetLocations();
						return;
					}
					
					//Calculate projectile location
					if(x > 0) {
						for (int i = 0; i < velocity/particleDistance; i++) {
							currentLoc = this.currentLoc.add(towardsPlayerVector.clone().divide(new Vector(velocity/particleDistance, velocity/particleDistance, velocity/particleDistance)));
							if(checkLocation(this.currentLoc, leftHandStartLocation)) {
								this.cancel();
								hookInUse = false;
								resetLocations();
								return;
							}
						}
					} else {
						if(checkLocation(this.currentLoc, leftHandStartLocation)) {
							this.cancel();
							hookInUse = false;
							resetLocations();
							return;
						}
					}
					
					x++;
				}
				
				// Gives the real pieces their stored equipment back and removes the fake copies,
				// only for the players captured when the hook was fired.
				public void resetLocations() {
					for(ArmorStand stand : fakeAnimationEntities.keySet()) {
						Object nmsStand = EntityUtils.getNMSEntity(stand);
						Object fakeStand = fakeAnimationEntities.get(stand);
						for (Player p : entityPlayers) {
							EntityUtils.sendEquipmentPacket(p, nmsStand, armorstandEquaipmnets.get(stand));
							EntityUtils.sendRemovePacket(p, fakeStand);
						}
					}
				}
				
				// Sets a velocity toward the target whose size equals the distance. A zero
				// distance makes normalize produce NaN, so non-finite vectors are not applied.
				// velocityOverridenTicks = 2 stops the tick task from overwriting this velocity.
				public void moveToward(Entity entity, Location location, Location particleLoc) {					
					Location loc = entity.getLocation().clone();
					double speed = loc.distance(location);
					Vector vector = location.toVector().subtract(loc.toVector());
					vector.normalize().multiply(speed); 
					if(isFinite(vector.getX()) && isFinite(vector.getY()) && isFinite(vector.getZ()))
						entity.setVelocity(vector);
					velocityOverridenTicks = 2;
					location.getWorld().spawnParticle(Particle.BLOCK_CRACK, particleLoc, 100, particleLoc.getBlock().getBlockData());
					location.getBlock().getWorld().playSound(location ,Sound.BLOCK_ANVIL_LAND, pl.mechaBlockGrabVolume, 1.2f);
				}
				
				// NaN and infinities fail this comparison, so only real numbers pass.
				private boolean isFinite(double d){
				    if(Math.abs(d) <= Double.MAX_VALUE)
				        return true;
				    return false;
				}
				
				// Moves each fake piece by the hook's displacement from its start, with packets
				// sent next tick. A solid block pulls the mecha toward it; a living entity whose
				// box contains the point is damaged in the driver's name without pulling.
				public boolean checkLocation(Location currentLoc, Location startLocation) {
					
					//Calculate new location
					for(ArmorStand stand : fakeAnimationEntities.keySet()) {
						Location nl = animationEntityStartLocations.get(stand).clone();
						nl.add(currentLoc.clone().subtract(startLocation));
						
						//Update location of fake entity
						Object locationPacket = EntityUtils.getLocationPacket(fakeAnimationEntities.get(stand), nl);
						for (Player p : entityPlayers) {
							Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(VehiclesMain.getPlugin(), new Runnable() {						
								@Override
							public void run() {
									EntityUtils.sendPacket(locationPacket, p);
								}
							}, 0);
						}
						
					}
					
					if(currentLoc.getBlock().getType().isSolid()) {
						//Move vehicle towards position
						Location target = currentLoc.clone().subtract(leftHandStartOffset);
						moveToward(mainStand, target, currentLoc);
						return true;
					}
					//Check for entities
					for (Entity entity : currentLoc.getWorld().getNearbyEntities(currentLoc, 3, 3, 3)) {
						if(this.checkedEntities.contains(entity)) continue;
						if(!(entity instanceof LivingEntity)) {
							this.checkedEntities.add(entity);
							continue;
						}
						
						BoundingBox box = entity.getBoundingBox();
						
						if(box==null) {
							this.checkedEntities.add(entity);
							continue;
						}
						if(currentLoc.getX() >= box.getMinX() && currentLoc.getY() >= box.getMinY() && currentLoc.getZ() >= box.getMinZ() &&
								currentLoc.getX() <= box.getMaxX() && currentLoc.getY() <= box.getMaxY() && currentLoc.getZ() <= box.getMaxZ()) {
							//Projectile hit
							((LivingEntity) entity).damage(damage, Mecha.this.p);
							return true;
						}
					}
					return false;
				}
				
				
			}.runTaskTimer(VehiclesMain.getPlugin(), 0, 0);
			
		}
	}

	@Override
	public VehicleType getType() {
		return VehicleType.MECHA;
	}


	@Override
	public void onDriverRightClick() {
		shootGun();
	}


	@Override
	public void setFuel(double f) {
		currentFuel = f;
	}



	@Override
	public double getFuel() {
		return currentFuel;
	}



	@Override
	public List<Player> getRidingPlayers() {
		// The mecha only ever carries its driver.
		ArrayList<Player> list = new ArrayList<>();
		list.add(p);
		return list;
	}



	@Override
	public long getInteractBlockingTime() {
		return 0;
	}



	@Override
	public void onDriverLeftClick() {
		shootHook();
		
	}

	/**
	 * Lets the tick task's anonymous runnable pass this mecha to the collide event.
	 */
	public Vehicle getInstance() {
		return this;
	}
}
