/*
 * Runs a ridden hover bike built from several armor stands. The constructor reads each part's
 * offsets from its stand's custom name, registers the bike in the plugin's damage map and starts a
 * repeating sync task. On each run, that task burns fuel, reads the rider's steering, climbs or
 * collides with the block ahead, sets the main stand's velocity and yaw, and moves every part and
 * the seat around the main stand. dismounted cancels that task, grounds and parks the bike, saves
 * its fuel and can hand it back as an item. die and remove destroy the entities.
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
import es.zentevia.vehicles.vehicletypes.HoverBikeType;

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

public class HoverBike extends StorageVehicle implements Vehicle {
	
	//If this is not -1 the task is on
	private int TaskID = -1;
	
	private ArmorStand mainStand;
	private ArrayList<ArmorStand> stands;
	private ArmorStand seatStand;
	private ArmorStand movilityStand;
	
	/**
	 * Divisor for every part's forward offset in positionPart, read from field 5 of the main
	 * stand's name.
	 */
	private double initialZ = 0;
	/**
	 * Per-part "x/y/z" offset from name field 3; only its Y is used as is, X and Z are recomputed
	 * from the facing.
	 */
	private HashMap<ArmorStand, Vector> vectors = new HashMap<ArmorStand, Vector>();
	/**
	 * Per-part sideways distance from name field 2, applied along the axis 90 degrees from the
	 * facing.
	 */
	private HashMap<ArmorStand, Double> multiplys = new HashMap<ArmorStand, Double>();
	/**
	 * Optional per-part yaw offset from name field 4; parts without it get no entry and turn with
	 * the main stand unchanged.
	 */
	private HashMap<ArmorStand, Float> rValues = new HashMap<ArmorStand, Float>();
	
	private Player p;
	private HoverBikeType hoverBikeT;
	private VehiclesMain pl;
	
	//The fuel currently loaded up in the tank
	private double currentFuel;
	
	public HoverBike(ArmorStand mainStand, ArmorStand seat, ArmorStand movilityStand,  ArrayList<ArmorStand> standList, Player passenger, HoverBikeType t) {
		super(mainStand);
		pl = VehiclesMain.getPlugin();
		EntityUtils.setBoundingBox(mainStand, VehicleType.HOVER_BIKE.getBoundingBoxData());
		EntityUtils.setGravity(mainStand, true);
		this.mainStand = mainStand;
		stands = standList;
		seatStand = seat;
		this.movilityStand = movilityStand;
		String[] data = mainStand.getCustomName().split(";");
		// Field 5 of the main stand name is the reference Z that every part's Z offset is divided
		// by in positionPart.
		initialZ = Float.parseFloat(data[5]);
		movilityStand.eject();
		p = passenger;
		hoverBikeT = t;
		if(pl.fuelEnabled==true) {
			currentFuel = EntityUtils.getCurrentFuel(mainStand, hoverBikeT);
		}
		for(ArmorStand stand : standList) {
			String[] ss = stand.getCustomName().split(";");
			Vector vector = vectorFromString(ss[3]);
			vectors.put(stand, vector);
			// Commas become dots so offsets written with a decimal comma still parse.
			multiplys.put(stand, Double.parseDouble(ss[2].replace(",", ".")));
			
			if (ss.length>4) {
				float f = Float.parseFloat(ss[4].replace(",", "."));
				rValues.put(stand, f);
			}
		}
		// The max health is set first, and the stand's health is passed through setHealth so the
		// seat stand's health reflects the same percentage from the start.
		mainStand.setMaxHealth(t.getMaxHealth());
		this.setHealth(mainStand.getHealth());
		
		//Fall back to the entity UUID when no key is saved
		String uuid = EntityUtils.getSavedUUID(mainStand);
		if(uuid==null) {
			uuid = mainStand.getUniqueId().toString();
		}
		// The key uses the same saved-UUID fallback that dismounted uses to remove the entry, so
		// both must stay in step.
		pl.damageMap.put(uuid, this);
		
		
		TaskID = Bukkit.getServer().getScheduler().scheduleSyncRepeatingTask(
				VehiclesMain.getPlugin(), new Runnable() {
					// Speed factors for the X and Z velocity components; both change by toAdd at
					// the same time, so they normally hold the same value.
					double addX = 0;
					double addZ = 0;
					double toAdd = t.getAcelerationValue();
					// Only updated when the bike moved at least addX since the last check, so a
					// blocked bike keeps comparing against its older position.
					Location lastLoc = mainStand.getLocation().clone();
					int soundTicks = 0;
					int fuelTicks = 0;
					int timeUntilFuelMessage = 0;
					// Read once when the task is created, so later changes to the plugin setting
					// do not reach a bike already running.
					private final boolean soundEnabled = pl.soundsEnabled;
					@Override
					public void run() {
						try {
							//Lower the fuel if enabled
							if(pl.fuelEnabled) {
								fuelTicks++;
								//Run every second
								if(fuelTicks==20) {
									fuelTicks = 0;
									if(currentFuel>0) {
										// Example: 0.3 fuel with a waste speed of 0.5 gives -0.2,
										// which the next check clamps to 0, so the exact
										// currentFuel==0 test below still matches.
										currentFuel = currentFuel - t.getFuelWasteSpeed();
									}
									//If the fuel goes under 0, set it back to 0
									if(currentFuel<0) {
										currentFuel = 0;
									}
								}
								
							}
							//If there is no entity sitting on the seat remove the hover bike
							if (seat.getPassenger()==null) {
								// dismounted may put the rider back on the seat if the exit event
								// is cancelled; otherwise it cancels this task.
								dismounted();
							} else if (!passenger.isOnline()) {
								//If the passenger isn't online, remove the bike
								seat.eject();
								dismounted();
								return;
							} else {
								// Counts up to 10 while ridden; damage only accepts a hit once
								// this reaches 10, which limits hits to one per ten runs.
								if(lastDamageTicks<10) {
									lastDamageTicks++;
								}
								//Check if the bike collided with something
								double distanceMoved = lastLoc.distance(mainStand.getLocation());
								Location loc = mainStand.getLocation().clone();
								// Index 0 is the turn amount and index 1 the forward input; a
								// negative forward means the rider is braking.
								float[] sides = EntityUtils.sidesFront(passenger);
								float turn = sides[0];
								double forward = sides[1];
								// Moving less than the current speed factor means the bike was
								// blocked. The block checked is one bounding-box width plus 0.1
								// ahead along the facing.
								if(distanceMoved < addX) {
									Block currentBlock = loc.add(loc.getDirection().normalize().multiply((VehicleType.HOVER_BIKE.getBoundingBoxData().getXWidth() + 0.1))).getBlock();
									
									// The bike steps up only while the rider presses forward with
									// fuel left, or when fuel is disabled. It is placed 0.1 above
									// the top of the blocking block.
									if (MaterialUtils.canGoUp(mainStand, currentBlock, mainStand.getLocation()) && ((forward > 0 && (currentFuel > 0)) || pl.fuelEnabled==false)) {
										Location tpLoc = mainStand.getLocation();
										tpLoc.setY(currentBlock.getBoundingBox().getMaxY()+0.1);
										EntityUtils.setLocation(mainStand, tpLoc);
									} else if (collide(currentBlock.getType(), mainStand.getLocation())) {
										// A collision fires the event and drops both speed factors
										// to zero, so acceleration starts again from rest.
										VehicleCollideEvent event = new VehicleCollideEvent(getInstance());
										Bukkit.getPluginManager().callEvent(event);
										addX = 0;
										addZ = 0;
										
									}
								} else {
									lastLoc = loc;
								}
								
								//Check if there is any fuel left
								if(pl.fuelEnabled) {
									if(currentFuel==0) {
										//If the driver is trying to go foward or to the side show the fuel empty message
										if(forward!=0 || turn!=0) {
											// Throttles the action bar: after a message is sent,
											// 20 more runs pass before the next one.
											if(timeUntilFuelMessage==0) {
												timeUntilFuelMessage = 20;
												p.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(pl.getLang().getValue("vehicle-fuel-empty")));
											} else {
												timeUntilFuelMessage--;
											}
										}
										
										// With no fuel the inputs are cleared, so the bike coasts
										// down through the braking branch and cannot turn.
										forward = 0;
										turn = 0;
										soundTicks = 0;
										
									} else {
										//Send the fuel bar to player
										if(pl.fuelBarEnabled==true) {
											if(timeUntilFuelMessage==0) {
												timeUntilFuelMessage = 20;
												// Example: 37.5 fuel in a 50 tank gives 75.
												double percentage = (currentFuel*100)/hoverBikeT.getFuelCapacity();
												if (pl.fuelBarType==1) {
													String s = "100";
													if(currentFuel<hoverBikeT.getFuelCapacity()) {
														s = new DecimalFormat("#.##").format(percentage);
													}
													p.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(pl.getLang().getValue("vehicle-fuel-bar").replace("<fuelPercentage>",s)));
												} else {
													String fuelBar = pl.getLang().getValue("vehicle-fuel-iconBar-prefix");

													int length = pl.iconFuelBarSize;
													// Example: a bar of 10 icons at 75% fills 7, because
													// 7.5 is truncated.
													int filledIcons = (int) (length*(percentage/100));
													for(int i = 0;i<length;i++) {
														if(filledIcons>i) {
															fuelBar += pl.getLang().getValue("vehicle-fuel-iconBar-icon");
														} else {
															fuelBar += pl.getLang().getValue("vehicle-fuel-iconBar-emptyIcon");
														}
													}
													fuelBar += pl.getLang().getValue("vehicle-fuel-iconBar-suffix");
													p.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(fuelBar));
												}
											} else {
												timeUntilFuelMessage--;
											}
										}
									}
								}
								
								
								// Keeps the current vertical velocity so gravity still acts,
								// except in lava or water, where a fixed 0.2 lifts the bike.
								double y = mainStand.getVelocity().getY();
								Material mat = mainStand.getLocation().getBlock().getType();
								if (mat==Material.LAVA || mat==Material.WATER) {
									
									y = 0.2;
									
								}
								if (forward > 0) {
									Vector vec = mainStand.getLocation().getDirection();
									double dirX = vec.getX();
									double dirZ = vec.getZ();
									// Speed grows only while both velocity components stay
									// strictly inside plus or minus max speed. Example: max speed
									// 1, direction X 0.6, addX 1.5 gives 0.9, so it still grows
									// once more and can overshoot.
									if(dirX*addX<t.getMaxSpeed()&&dirZ*addZ<t.getMaxSpeed()&&dirX*addX>-t.getMaxSpeed()&&dirZ*addZ>-t.getMaxSpeed()) {
										addX = addX+toAdd;
										addZ = addZ+toAdd;
									}
									mainStand.setVelocity(new Vector(vec.getX() * addX, y, vec.getZ() * addZ));
								} else {
									
									Vector vec = mainStand.getLocation().getDirection();
									// Without forward input, each run removes toAdd, twice as much
									// when the rider brakes, and the factor is clamped at 0.
									if (addX > 0) {
										addX = addX - toAdd;
										if (forward < 0) {
											addX = addX - toAdd;
										}
									}
									if (addX < 0) {
										addX = 0;
									}
									if (addZ > 0) {
										addZ = addZ - toAdd;
										if (forward < 0) {
											addZ = addZ - toAdd;
										}
									}
									if (addZ < 0) {
										addZ = 0;
									}
									mainStand.setVelocity(new Vector(vec.getX() * addX, y, vec.getZ() * addZ));
								}
								float yaw = EntityUtils.getYaw(mainStand);
								// Subtracting the turn value means a positive turn lowers the yaw.
								yaw = yaw - turn;
								EntityUtils.setYaw(mainStand, yaw);
								for (ArmorStand stand : standList) {
									positionPart(stand);
								}
								
								// The seat stays half a block below the main stand and takes the
								// new yaw, so the rider faces where the bike points.
								Location tpTo = mainStand.getLocation().clone().subtract(0, 0.5, 0);
								tpTo.setYaw(yaw);
								EntityUtils.setLocation(seat, tpTo);
								if (soundEnabled==true) {
									soundTicks++;
									// The engine sound plays every third run.
									if (soundTicks > 2) {
										
										mainStand.getWorld().playSound(mainStand.getLocation(), Sound.ENTITY_BAT_TAKEOFF, pl.hoverBikeEngineVolume, 1f);
										soundTicks = 0;
									}
								}
							}
							
						} catch(Exception e) {
						}
						
					}

				}, 0, 0);

		
	}
	
	/**
	 * Expects three "/"-separated numbers; fewer parts or a non-number throws.
	 */
	private Vector vectorFromString(String s) {
		Vector vec = new Vector();
		String[] ss = s.split("/");
		vec.setX(Double.parseDouble(ss[0]));
		vec.setY(Double.parseDouble(ss[1]));
		vec.setZ(Double.parseDouble(ss[2]));
		return vec;
	}

	
	
	/**
	 * Faces the reference 180 degrees away, adds the sideways offset, then subtracts the forward
	 * vector, which puts the part ahead of the main stand. Example: at pitch 0 with offsetZ equal
	 * to initialZ, the part ends one block ahead and the stored Y below. The stand keeps its own
	 * pitch and takes the main yaw plus its yaw offset.
	 */
	private void positionPart(ArmorStand stand) {
		Location loc = mainStand.getLocation().clone();
		loc.setYaw(loc.getYaw()-180);
		


		float yaw = loc.getYaw();
		float pitch = loc.getPitch();
		Vector direction = loc.getDirection().clone();
		Vector vector = vectors.get(stand).clone();
		double offsetZ = vector.getZ();
		
		
		Vector sideAxis = getDirection(yaw+90, pitch);
		loc.add(sideAxis.multiply(multiplys.get(stand)));
		vector.setX((direction.getX()*offsetZ)/initialZ);
		vector.setZ((direction.getZ()*offsetZ)/initialZ);
		float rValToAdd = 0;
		if(rValues.containsKey(stand)==true) {
			rValToAdd = rValToAdd + rValues.get(stand);
		}
		Location tpLoc = loc.subtract(vector);
		tpLoc.setPitch(stand.getLocation().getPitch());
		tpLoc.setYaw(mainStand.getLocation().getYaw()+rValToAdd);
		stand.teleport(tpLoc);
		
	}
	
	/**
	 * Turns a yaw and pitch into a unit vector the way Minecraft does. Yaw 0 gives +Z, yaw 90
	 * gives -X, and a positive pitch points down.
	 */
	private Vector getDirection(double yaw, double pitch)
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
		
		return mainStand;
	}
	
	/**
	 * Does nothing on the ground or at the world minimum. Otherwise it scans down one block at a
	 * time from the current Y and places the stand at the first solid block's Y plus 1. If nothing
	 * solid is found, the stand stays where it is.
	 */
	private void teleportToNearestBlock() {
		//Move the entity onto the nearest solid block below it
		int worldMinHeight = EntityUtils.getWorldMinY(mainStand.getWorld());
		if(!(mainStand.isOnGround()) && mainStand.getLocation().getY()>worldMinHeight) {
			double scanY = mainStand.getLocation().getY();
			//Walk down one block at a time until a solid block or the world bottom is reached
			while(scanY>worldMinHeight) {
				Location checkLoc = mainStand.getLocation().clone();
				checkLoc.setY(scanY);
				if(checkLoc.getBlock().getType().isSolid()) {
					//Place the entity on top of the solid block
					checkLoc.setY(checkLoc.getBlock().getY()+1);
					mainStand.teleport(checkLoc);
					EntityUtils.setLocation(mainStand, checkLoc);
					break;
				}
				scanY--;
			}
		}
	}
	
	@Override
	public void dismounted() {
		
		
		// A cancelled exit puts an online rider back on the seat of a living bike and leaves the
		// task running.
		VehicleExitEvent event = new VehicleExitEvent(p, this); 
		Bukkit.getPluginManager().callEvent(event); 
		if(p.isOnline()==true&&event.isCancelled()==true&&isDead==false) {
			seatStand.setPassenger(p);
			return;
		}
		if(pl.playerVehicles.containsKey(p)) {
			pl.playerVehicles.remove(p);
		}
		
		//If the task is running, stop it
		if(TaskID!=-1) {
			// The bike is grounded before its task stops, and only if the task was still running.
			teleportToNearestBlock();
			Bukkit.getScheduler().cancelTask(TaskID);
			TaskID = -1;
		}
		
		//Close the storage
		super.closeStorage(false);
		//Remove the vehicle from the damage map using its uuid
		String uuid = EntityUtils.getSavedUUID(mainStand);
		if(uuid==null) {
			uuid = mainStand.getUniqueId().toString();
		}
		if(pl.damageMap.containsKey(uuid)) {
			pl.damageMap.remove(uuid);
		}
		

		if(movilityStand!=null) {
			EntityUtils.setGravity(movilityStand, false);
		}
		// Gravity is turned off so the parked bike stays put, and the parts are placed once more
		// because the task no longer moves them.
		try {
			if(mainStand!=null) {
				EntityUtils.setGravity(mainStand, false);
				for (ArmorStand stand : stands) {
					
					positionPart(stand);
				}	
				
				seatStand.eject();
				Location tpTo = mainStand.getLocation().clone().subtract(0, 0.5, 0);
				EntityUtils.setLocation(seatStand, tpTo);
				//Update the current NBT fuel
				EntityUtils.setCurrentFuel(mainStand, currentFuel);
			}
		} catch (Exception e) {
		}
		
		
		if(p.isOnline() && isDead == false) {
			// && binds tighter than ||, so this reads as (removal configured and no override
			// permission) or the event asked for removal.
			if (pl.removeOnDismountMap.get(VehicleType.HOVER_BIKE)==true&&p.hasPermission("HoverBikes.overrideRemoveOnDismount")==false||event.removeOnDismountSet()==true) {
				try {
					
					String[] ss = mainStand.getCustomName().split(";");
					// Field 2 of the main stand's name is compared with the rider's UUID. Riders
					// who do not match and lack the override permission leave the bike in the
					// world.
					if (p.getUniqueId().toString().equals(ss[2]) || p.hasPermission("HoverBikes.overrideOwner")) {
						// Health is read before remove destroys the stand.
						double currentHealth = mainStand.getHealth();
						remove();
						//If the vehicle health or fuel are enabled save the entity data
						if(pl.vehicleHealthEnabled==true||pl.fuelEnabled==true) {
							VehicleType.HOVER_BIKE.getVehicleManager().giveItem(p, hoverBikeT.getName(), currentHealth, EntityUtils.getCurrentFuel(mainStand, hoverBikeT), this.getInventory().getContents());
						} else {
							VehicleType.HOVER_BIKE.getVehicleManager().giveItem(p, hoverBikeT.getName(), this.getInventory().getContents());
						}
					}
				} catch(Exception e) {
					
				}
				
			}
		}
	}

	@Override
	public void remove() {
		// Despawns the parts, seat and main stand and stops the task. After dismounted, TaskID is
		// already -1, so it is not cancelled twice.
		for (ArmorStand stand : stands) {
			stand.remove();
		}
		seatStand.remove();
		mainStand.remove();
		if(TaskID!=-1) {
			Bukkit.getScheduler().cancelTask(TaskID);
			TaskID = -1;
		}
	}
	
	private boolean collide(Material material, Location loc) {
		// A block counts as a collision only when the bike is in the lower half of a block or
		// airborne. Occluding blocks, glass and stained glass block; all other blocks let it pass.
		if(Math.abs(loc.getY()-Math.floor(loc.getY()))<0.5||mainStand.isOnGround()==false) {
			if(material.isOccluding()) {
				return true;
			} else if(material==Material.GLASS||material.toString().endsWith("_STAINED_GLASS")) {
				return true;
			} 
		}
		return false;
		
	}

	//Ticks since the last damage, counted up to 10
	private int lastDamageTicks = 0;
	
	@Override
	public void damage(double damage) {
		// Hits inside the ten-run window are dropped entirely, not queued.
		if(lastDamageTicks==10) {
			lastDamageTicks = 0;
			
			double health = mainStand.getHealth();
			if(health - damage<=0) {
				die();
			} else {
				//Set the vehicle's health to the new health level
				setHealth(health - damage);
			}
		}
	}
	
	@Override
	public void setHealth(double health) {
		//Destroy the vehicle if the health runs out
		if(health <= 0) {
			die();
		} else {
			// Health above 0 but below 1 is stored as 1. The seat stand shows the fraction of 20.
			// Example: 10 of 40 max gives 5.
			if(health <1) {
				mainStand.setHealth(1);
			} else {
				mainStand.setHealth(health);	
			}
			double healthPercentage = health/hoverBikeT.getMaxHealth();
			seatStand.setHealth(20*healthPercentage);
			if(healthPercentage <1) {
				healthPercentage = 1;
			}
		}
	}
	
	/**
	 * Set before die calls dismounted, so re-seating on a cancelled exit and giving the item back
	 * are both skipped for a destroyed bike.
	 */
	private boolean isDead = false;
	private void die() {
		isDead = true;
		Location l = mainStand.getLocation().clone();
		l.getWorld().spawnParticle(Particle.EXPLOSION_HUGE, l, 1);
		p.sendMessage(pl.getLang().getValue("hoverbike-destroyed"));
		if(pl.soundsEnabled==true) {
			l.getWorld().playSound(l, Sound.ENTITY_GENERIC_EXPLODE, pl.hoverBikeExplodeVolume, 1f);
		}
		if (pl.playerVehicles.containsKey(p)) {
			pl.playerVehicles.remove(p);
		}
		//Drop the items if there is storage
		if(pl.storageEnabledMap.get(getType())==true) {
			// Items drop at the rider's position, not at the wreck.
			super.dropItems(p.getLocation());
		}
		
		// dismounted saves state and stops the task; remove then despawns the stands.
		dismounted();
		remove();
	}

	@Override
	public void onDriverLeftClick() {
		
	}

	@Override
	public VehicleType getType() {
		return VehicleType.HOVER_BIKE;
	}

	@Override
	public void onDriverRightClick() {
		if(pl.storageEnabledMap.get(getType())==true) {
			super.openStorage(p);	
		}
		
	}
	
	@Override
	public void setFuel(double fuel) {
		currentFuel = fuel;
	}
	
	@Override
	public double getFuel() {
		return currentFuel;
	}

	@Override
	public List<Player> getRidingPlayers() {
		ArrayList<Player> ps = new ArrayList<Player>();
		// Always a single-element list holding the one rider.
		ps.add(p);
		return ps;
	}

	@Override
	public long getInteractBlockingTime() {
		return 20;
	}

	public Vehicle getInstance() {
		return this;
	}
}
