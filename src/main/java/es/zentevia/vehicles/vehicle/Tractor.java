/*
 * Runs a drivable tractor made of armor stands. The main stand carries the physics, a seat stand
 * holds the driver, and part stands are placed relative to the main stand using offsets parsed
 * from each stand's ";"-separated custom name. The constructor registers the tractor in the
 * plugin's damage map and starts a repeating task. Each run, the task burns fuel, reads the
 * driver's input, speeds up or brakes, climbs or collides, harvests ripe crops into storage and
 * replants from it, then repositions the parts and the seat. An empty seat, an offline driver or
 * death leads to dismounted, which cancels the task and saves the fuel, and remove deletes the
 * stands.
 */
package es.zentevia.vehicles.vehicle;

import es.zentevia.vehicles.VehiclesMain;
import es.zentevia.vehicles.beans.StorageVehicle;
import es.zentevia.vehicles.enums.CropMaterial;
import es.zentevia.vehicles.enums.VehicleType;
import es.zentevia.vehicles.events.VehicleCollideEvent;
import es.zentevia.vehicles.events.VehicleExitEvent;
import es.zentevia.vehicles.interfaces.Vehicle;
import es.zentevia.vehicles.utils.EntityUtils;
import es.zentevia.vehicles.utils.MaterialUtils;
import es.zentevia.vehicles.vehicletypes.TractorType;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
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
import org.bukkit.block.BlockState;
import org.bukkit.block.data.Ageable;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public class Tractor extends StorageVehicle implements Vehicle {

	/**
	 * A value of -1 means no task is scheduled; dismounted and remove test this before cancelling
	 * and reset it afterwards.
	 */
	private int TaskID = -1;
	private ArmorStand mainStand;
	private ArrayList<ArmorStand> stands;
	private ArmorStand seatStand;
	private ArmorStand movilityStand;
	/**
	 * Used by positionPart to scale each part's stored Z offset into a sideways offset.
	 */
	private double initialZ;
	/**
	 * The three maps are keyed by part stand and filled once in the constructor. Field 3 of a
	 * part's name gives the offset vector, field 2 the distance multiplier and the optional field
	 * 4 a yaw offset.
	 */
	private HashMap<ArmorStand, Vector> vectors = new HashMap<ArmorStand, Vector>();
	private HashMap<ArmorStand, Double> multiplys = new HashMap<ArmorStand, Double>();
	private HashMap<ArmorStand, Float> rValues = new HashMap<ArmorStand, Float>();
	private Player p;
	private TractorType tractorT;
	private VehiclesMain pl;
	private double currentFuel;
	
	public Tractor(ArmorStand mainStand, ArmorStand seat,
			final ArmorStand movilityStand, final ArrayList<ArmorStand> standList,
			final Player p, final TractorType t) {
		super(mainStand);
		pl = VehiclesMain.getPlugin();
		EntityUtils.setBoundingBox(mainStand, VehicleType.TRACTOR.getBoundingBoxData());
		// Gravity stays on while the tractor is driven; dismounted turns it off again.
		EntityUtils.setGravity(mainStand, true);
		this.mainStand = mainStand;
		this.stands = standList;
		this.seatStand = seat;
		this.movilityStand = movilityStand;
		// The sixth ";"-separated field of the main stand's name is parsed here and later used as
		// a divisor in positionPart, so that name needs at least six fields.
		initialZ = Float.parseFloat(mainStand.getCustomName().split(";")[5]);
		this.movilityStand.eject();
		this.p = p;
		this.tractorT = t;
		
		if(pl.fuelEnabled) {
			// Without fuel enabled, currentFuel keeps its default of 0, which is why the movement
			// checks also accept "!pl.fuelEnabled".
			currentFuel = EntityUtils.getCurrentFuel(this.mainStand, tractorT);
		}
		

		for (ArmorStand s : standList) {
			String[] ss = s.getCustomName().split(";");
			Vector v = vectorFromString(ss[3]);

			vectors.put(s, v);
			// Commas are turned into dots so names written with either decimal separator parse.
			multiplys.put(s, Double.parseDouble(ss[2].replace(",", ".")));

			if (ss.length > 4) {
				rValues.put(s, Float.parseFloat(ss[4].replace(",", ".")));
			}
		}


		this.mainStand.setMaxHealth(tractorT.getMaxHealth());
		// This goes through setHealth so the seat stand's health bar is scaled to match.
		this.setHealth(this.mainStand.getHealth());

		String uuid = EntityUtils.getSavedUUID(this.mainStand);

		// The same key is rebuilt in dismounted to remove this entry, so both places must derive
		// it the same way.
		if(uuid == null) uuid = this.mainStand.getUniqueId().toString();


		pl.damageMap.put(uuid, this);

		// Delay 0 and period 0; the Bukkit scheduler runs such a task on the main thread every
		// tick.
		TaskID = Bukkit.getServer().getScheduler()
				.scheduleSyncRepeatingTask(VehiclesMain.getPlugin(), new Runnable() {

					// The speed scalars addX and addZ persist across runs and are multiplied by
					// the facing direction to give velocity.
					double addX = 0;
					double addZ = 0;
					final double toAdd = t.getAcelerationValue();
					Location lastLoc = mainStand.getLocation().clone();
					int soundTicks = 0;
					int fuelTicks = 0;
					int timeUntilFuelMessage = 0;
					int breakTicks = 0;
					final boolean soundEnabled = pl.soundsEnabled;

					public void run() {
						try {
							if(pl.fuelEnabled) {
								fuelTicks++;
								
								// Fuel drops once every 20 runs and is clamped at 0, so a waste
								// speed larger than the remaining fuel empties the tank exactly.
								if(fuelTicks == 20) {
									fuelTicks = 0;
									
									if(currentFuel > 0) {
										currentFuel = currentFuel - t.getFuelWasteSpeed();
									}
									
									if(currentFuel < 0) currentFuel = 0;
								}
							}
							
							// Unless the exit event is cancelled, dismounted cancels this task, so
							// this run is the last one.
							if (seat.getPassenger() == null) {
								dismounted();

								return;
							} else {
								if(!p.isOnline()) {
									seat.eject();
									dismounted();
									
									return;
								}
								
								// The counter rises to 10 and stays there; damage only applies at
								// 10 and then resets it, so hits land at most once per 10 runs.
								if(lastDamageTicks < 10) lastDamageTicks++;
								
								// A positive forward value accelerates and a negative one brakes
								// or reverses; turn is subtracted from the yaw further down.
								float[] sides = EntityUtils.sidesFront(p);
								float turn = sides[0];
								double forward = sides[1];


								double distanceMoved = lastLoc.distance(mainStand.getLocation());

								Location l = mainStand.getLocation().clone();
								
								// the vehicle moved less than expected, so look at the block in front of it
								if(distanceMoved < addX) {
									// The probe point lies one bounding-box width plus 0.1 ahead
									// along the main stand's facing.
									l = l.add(l.getDirection().normalize().multiply(VehicleType.TRACTOR.getBoundingBoxData().getXWidth()+0.1));

									Block b = l.getBlock();

									//autojump
									if (MaterialUtils.canGoUp(mainStand, b, mainStand.getLocation())
											&& ((forward > 0 && currentFuel > 0) || !pl.fuelEnabled)) {
										l = mainStand.getLocation();
										// The stand is lifted to just above the top of the block's
										// bounding box.
										l.setY(b.getBoundingBox().getMaxY()+0.1);
										EntityUtils.setLocation(mainStand, l);
									} else {
										if(collide(b.getType(), mainStand.getLocation())) {
											VehicleCollideEvent ev = new VehicleCollideEvent(getInstance());
											Bukkit.getPluginManager().callEvent(ev);
											
											// A collision zeroes both speed scalars, so the
											// tractor stops dead instead of pushing into the wall.
											addX = 0;
											addZ = 0;
										}
									}
								} else {
									lastLoc = l;
								}

								if (pl.fuelEnabled) {
									if (currentFuel == 0) {
										// With an empty tank, input only produces an action-bar
										// message, shown about once every 21 runs. Input is then
										// zeroed, so the braking branch lets the tractor coast to
										// a stop.
										if(forward != 0 || turn != 0) {
											if(timeUntilFuelMessage == 0){
												timeUntilFuelMessage = 20;	
												p.spigot().sendMessage(
														ChatMessageType.ACTION_BAR,
														new TextComponent(VehiclesMain.getPlugin().getLang().getValue("vehicle-fuel-empty")));
											} else {
												timeUntilFuelMessage--;
											}												
										}
										turn = 0;
										forward = 0;
										soundTicks = 0;
									} else {
										if (VehiclesMain.getPlugin().fuelBarEnabled) {

											if(timeUntilFuelMessage == 0){
												timeUntilFuelMessage = 20;	
												
												// The fuel level as a percentage; for example 30 of
												// a capacity of 120 gives 25.
												double remaining = (currentFuel*100)/tractorT.getFuelCapacity();

												String message = "";
												if(pl.fuelBarType != 1) {
													message += pl.getLang().getValue("vehicle-fuel-iconBar-prefix");
													int max = pl.iconFuelBarSize;


													// The cast truncates: with 10 icons and 25 percent
													// remaining, 2 icons are lit and 8 are empty.
													int toLight = (int) (max*(remaining/100));

													for(int levels = 0; levels < max; levels++) {
														if(toLight > levels) {
															message += pl.getLang().getValue("vehicle-fuel-iconBar-icon");
														} else {
															message += pl.getLang().getValue("vehicle-fuel-iconBar-emptyIcon");
														}
													}
													message += pl.getLang().getValue("vehicle-fuel-iconBar-suffix");
												} else {
													String per = "100";

													if(currentFuel < tractorT.getFuelCapacity()) {
														// The "#.##" pattern prints at most two decimals, so
														// 33.333 is shown as 33.33.
														per = new DecimalFormat("#.##").format(remaining);
													}

													message =  pl.getLang().getValue("vehicle-fuel-bar").replace("<fuelPercentage>", per);
													
												}

												p.spigot().sendMessage(
														ChatMessageType.ACTION_BAR,
														new TextComponent(message));
											} else {
												timeUntilFuelMessage--;
											}
										}
									}
								}



								// The current vertical velocity is carried into the new velocity
								// so falling and landing continue.
								double gravity = mainStand.getVelocity().getY();



								///BREAK BLOCKS
								Vector direction = mainStand.getLocation().getDirection();

								// The counter is reset to the harvest speed and counted down, so
								// the scan runs once every harvestSpeed+1 runs; with 4, that is
								// runs 0, 5, 10.
								if(breakTicks == 0) {
									breakTicks = t.getHarvestSpeed();
									
									Block b = mainStand.getLocation().getBlock();

									// When the tractor stands sunk into farmland or soul sand, the
									// crops sit one block higher, so the scan moves up by one.
									boolean scanOneUp = b != null ? ((b.getType() == Material.FARMLAND || b.getType() == Material.SOUL_SAND)) : false;

									// Scans the 3x3 column of blocks centred on the tractor's
									// block.
									for(int x = -1; x < 2; x++) {
										for(int z = -1; z < 2; z++) {

											Block target = mainStand.getLocation().clone().add(new Vector(x, scanOneUp ? 1 : 0, z)).getBlock();

											if(target != null && target.getState().getBlockData() instanceof Ageable) {
												breakCropsAndReplant(target);
											} else if(target != null && target.getType() == Material.AIR) {
												Block below = target.getLocation().clone().subtract(0, 1, 0).getBlock();

												boolean isFarmland = below.getType() == Material.FARMLAND || below.getType() == Material.SOUL_SAND;

												if(isFarmland) {
													plantFromInventory(target, below.getType());
												}

											}
										}
									}
								} else {
									breakTicks--;
								}


								if (forward > 0) {
									double x = direction.getX();
									double z = direction.getZ();

									// The scalars only grow while each axis component stays inside
									// the maximum speed; both always grow by the same step.
									if (x * addX < t.getMaxSpeed()
											&& z * addZ < t.getMaxSpeed()
											&& x * addX > -t.getMaxSpeed()
											&& z * addZ > -t.getMaxSpeed()) {
										addX += toAdd;
										addZ += toAdd;
									}

									mainStand.setVelocity(new Vector(direction
											.getX() * addX, gravity, direction
											.getZ() * addZ));
								} else {
									// Braking and reversing only adjust the scalar while it is
									// above the reverse limit minus one step; the clamps below
									// trim any overshoot.
									if (addX > -t.getMaxBackwardsSpeed() - toAdd) {
										if (forward < 0) {
											// When already reversing, holding back speeds up the
											// reverse at half the forward rate.
											if (addX < 0) {
												addX -= toAdd / 2;
											} else {
												// The vehicle brakes harder than it accelerates. For
												// example, toAdd 0.02 and forward -1 remove 0.07
												// each run.
												addX -= toAdd * (-(forward * 3.5));
											}
										} else if (forward == 0 && addX < 0) {
											// With no input while reversing, the scalar recovers
											// toward zero by one step per run.
											addX += toAdd;
										} else {
											// This branch is reached only with no input and a
											// scalar of 0 or more. It decays by one step and snaps
											// to 0 when less than a step remains: 0.05 with a step
											// of 0.02 becomes 0.03, then 0.01, then 0.
											if (addX > 0) {
												if (addX < toAdd) {
													addX = 0;
												} else {
													addX -= toAdd;
												}

											} else {
												if (addX > -toAdd) {
													addX = 0;
												} else {
													addX += toAdd;
												}
											}
										}
									}
									// The Z scalar follows exactly the same rules as the X scalar.
									if (addZ > -t.getMaxBackwardsSpeed() - toAdd) {

										if (forward < 0) {
											if (addZ < 0) {
												addZ -= toAdd / 2;
											} else {
												addZ -= toAdd * (-(forward * 3.5));
											}
										} else if (forward == 0 && addZ < 0) {
											addZ += toAdd;
										} else {
											if (addZ > 0) {
												if (addZ < toAdd) {
													addZ = 0;
												} else {
													addZ -= toAdd;
												}

											} else {
												if (addZ > -toAdd) {
													addZ = 0;
												} else {
													addZ += toAdd;
												}
											}
										}
									}

									// Caps the reverse speed; for example, a maximum of 0.3 clamps
									// -0.32 to -0.3.
									if (addX < -t.getMaxBackwardsSpeed()) {
										addX = -t.getMaxBackwardsSpeed();
									}
									if (addZ < -t.getMaxBackwardsSpeed()) {
										addZ = -t.getMaxBackwardsSpeed();
									}

									mainStand.setVelocity(new Vector(direction
											.getX() * addX, mainStand
											.getVelocity().getY(), direction
											.getZ() * addZ));
								}

								//TURN
								float mainStandYaw = EntityUtils.getYaw(mainStand) - turn;						

								EntityUtils.setYaw(mainStand, mainStandYaw);

								// Parts are repositioned after the yaw change so they follow the
								// new heading in the same run.
								for (ArmorStand s : standList) {
									positionPart(s);
								}

								//set seat armorstand
								Location m = mainStand.getLocation().clone()
										.subtract(0, 0.46, 0);

								// The seat sits 0.46 below the main stand and takes the driver's
								// yaw, so it faces where the player looks.
								m.setYaw(EntityUtils.getYaw(p));
								EntityUtils.setLocation(seat, m);
								
								if(soundEnabled) {
									soundTicks++;
									// The engine sound plays every third run.
									if (soundTicks > 2) {
										mainStand.getWorld()
										.playSound(mainStand.getLocation(),
												Sound.ENTITY_WOLF_SHAKE,
												pl.tractorEngineVolume, 1.2F);
										
										soundTicks = 0;
									}
								}
								
							}
						} catch (Exception e) {
							// An exception only prints a stack trace; the task keeps running on
							// later ticks.
							e.printStackTrace();
						}
					}
				}, 0, 0);
	}

	/**
	 * Parses "x/y/z" with either decimal separator; for example "1,5/0/-2" becomes (1.5, 0, -2).
	 * Fewer than three parts throws.
	 */
	private Vector vectorFromString(String string) {
		Vector v = new Vector();

		String[] ss = string.split("/");

		v.setX(Double.parseDouble(ss[0].replace(",", ".")));
		v.setY(Double.parseDouble(ss[1].replace(",", ".")));
		v.setZ(Double.parseDouble(ss[2].replace(",", ".")));

		return v;
	}

	/**
	 * Harvests only when the crop is at its maximum age and its type matches a CropMaterial block.
	 * A BlockBreakEvent is fired with the driver as breaker, so listeners can cancel it or turn
	 * off drops. Drops go into storage when storage is enabled, and whatever does not fit is
	 * dropped at the block centre. The block is then cleared and replanted from storage to match
	 * the block beneath it.
	 */
	private void breakCropsAndReplant(Block b) {
		Ageable data = (Ageable) b.getState().getBlockData();
		
		if(data.getAge() >= data.getMaximumAge() && isCropBlock(b.getType())) {	
			BlockBreakEvent ev = new BlockBreakEvent(b, p);
			Bukkit.getPluginManager().callEvent(ev);
			
			if(ev.isCancelled()) return;
			
			Location dropLoc = b.getLocation().clone().add(0.5, 0.5, 0.5);
			
			Collection<ItemStack> drops = new ArrayList<ItemStack>();
			
			if(ev.isDropItems())
				drops = b.getDrops();

			if(pl.storageEnabledMap.get(this.getType())) {
				Collection<ItemStack> notAdded = super.addItemsToStorage(drops);

				for(ItemStack is : notAdded) {
					dropLoc.getWorld().dropItemNaturally(dropLoc, is);
				}
			} else {
				for(ItemStack is : drops) {
					dropLoc.getWorld().dropItemNaturally(dropLoc, is);
				}
			}


			b.getWorld().spawnParticle(Particle.BLOCK_CRACK, dropLoc, 100, b.getBlockData());
			b.getWorld().playSound(dropLoc, Sound.BLOCK_CROP_BREAK, 1, 1);

			b.setType(Material.AIR);
			
			Block below = b.getLocation().subtract(0, 1, 0).getBlock();

			plantFromInventory(b, below.getType());
			
		}
	}

	/**
	 * Tells whether the material's name matches a CropMaterial constant, which is the item used
	 * for planting.
	 */
	private boolean isCropMaterial(Material m) {

		try{
			CropMaterial.valueOf(m.toString());
		}catch(IllegalArgumentException e) {
			return false;
		}

		return true;
	}

	/**
	 * Throws IllegalArgumentException for names without a matching constant, so callers check
	 * isCropMaterial first.
	 */
	private CropMaterial getCropMaterial(Material m) {
		return CropMaterial.valueOf(m.toString());
	}

	/**
	 * Compares against each constant's block material rather than its name, because a planted
	 * crop's block type can differ from the item used to plant it.
	 */
	private boolean isCropBlock(Material block) {
		for (CropMaterial m : CropMaterial.values()) {
			if (m.getBlockMaterial() == block) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Uses the first storage stack whose crop needs the given floor block. A BlockPlaceEvent is
	 * built for the driver with a state set to the crop block. Only if it is neither cancelled nor
	 * forbidden is one item taken from storage and the block set.
	 */
	private void plantFromInventory(Block place, Material below) {

		Inventory inv = super.getInventory();
		ItemStack match = null;
		
		for(ItemStack is : inv.getContents()) {
			if(is != null && isCropMaterial(is.getType()) && below == getCropMaterial(is.getType()).getFloorMaterial()) {
				match = is;
				break;
			}
		}
		
		if(match == null) return;
		
		BlockState st = place.getState();
		
		Material mat = CropMaterial.valueOf(match.getType().toString()).getBlockMaterial();

		st.setType(mat);
		
		BlockPlaceEvent ev = EntityUtils.createBlockPlaceEvent(p, st, place);
		
		if(!ev.isCancelled() && ev.canBuild()) {
			
			ItemStack clone = match.clone();
			clone.setAmount(1);
			super.removeItemsFromStorage(Arrays.asList(clone));
			
			place.setType(mat);
		}
	}

	/**
	 * The part ends up at the main location, moved opposite the main stand's facing by the
	 * multiplier, then shifted by the stored Z offset over initialZ along the yaw+90 direction,
	 * then lowered by the stored Y. For example, a multiplier of 2, an offset Z of 1 and an
	 * initialZ of 2 place the part 2 blocks behind and half a block to the side.
	 */
	private void positionPart(ArmorStand s) {
		Location l = mainStand.getLocation().clone();
		l.setYaw(l.getYaw() + 90);
		Vector dir = l.getDirection().clone();


		Vector v = vectors.get(s).clone();

		double offsetZ = v.getZ();

		// l already carries yaw+90, so this direction uses the main yaw plus 180, which points
		// opposite the main stand's facing.
		l = l.add(getDirection(l.getYaw() + 90, l.getPitch()).multiply(
				multiplys.get(s)));

		v.setX((dir.getX() * offsetZ) / initialZ);
		v.setZ((dir.getZ() * offsetZ) / initialZ);






		float rotation = 0;
		if (rValues.containsKey(s)) {
			rotation += rValues.get(s);

		}

		Location newLoc = l.subtract(v);

		newLoc.setPitch(s.getLocation().getPitch());
		// The part keeps its own pitch and takes the main yaw plus its optional rotation offset.
		newLoc.setYaw(mainStand.getLocation().getYaw() + rotation);
		s.teleport(newLoc);

	}

	/**
	 * Converts Bukkit yaw and pitch into a unit vector; yaw 0 gives (0, 0, 1) and yaw 90 gives
	 * (-1, 0, 0) at zero pitch.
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
		return this.mainStand;
	}

	/**
	 * When the stand is airborne, steps down one block at a time toward the world's minimum Y and
	 * places the stand on top of the first solid block it finds.
	 */
	private void teleportToNearestBlock() {


		//stop flying vehicles

		int yLimit = EntityUtils.getWorldMinY(mainStand.getWorld());

		if(!mainStand.isOnGround()) {
			if(mainStand.getLocation().getY() > yLimit) {
				for(double y = mainStand.getLocation().getY(); y > yLimit; y--) {
					Location copy = mainStand.getLocation().clone();
					copy.setY(y);

					if(copy.getBlock().getType().isSolid()) {
						copy.setY(copy.getBlock().getY()+1);
						mainStand.teleport(copy);
						EntityUtils.setLocation(mainStand, copy);

						break;
					}
				}
			}
		}
	}

	@Override
	public void dismounted() {

		VehicleExitEvent ev = new VehicleExitEvent(p, this);
		Bukkit.getPluginManager().callEvent(ev);

		if(p.isOnline() && ev.isCancelled() && !isDead) {
			seatStand.setPassenger(p);
			return;
		}

		if (pl.playerVehicles.containsKey(p)) {
			pl.playerVehicles.remove(p);
		}

		if (TaskID != -1) {
			// Grounding happens before the task is cancelled, so a tractor left mid-air does not
			// stay floating.
			teleportToNearestBlock();

			Bukkit.getScheduler().cancelTask(TaskID);
			TaskID = -1;
		}

		super.closeStorage(false);



		String uuid = EntityUtils.getSavedUUID(mainStand);

		if(uuid == null) uuid = mainStand.getUniqueId().toString();

		if (pl.damageMap.containsKey(uuid)) {
			pl.damageMap.remove(uuid);
		}

		if (movilityStand != null) {
			EntityUtils.setGravity(movilityStand, false);
		}

		//stop vehicle
		try {
			if (mainStand != null) {

				EntityUtils.setGravity(mainStand, false);

				for (ArmorStand s : stands) {
					positionPart(s);
				}

				seatStand.eject();

				Location m = mainStand.getLocation().clone()
						.subtract(0, 0.46, 0);

				EntityUtils.setLocation(seatStand, m);

				// Stores the fuel on the main stand; the item branch below reads it back from
				// there.
				EntityUtils.setCurrentFuel(mainStand, currentFuel);

			}
		} catch (Exception e) {

		}


		// The item is given only to a living, online driver, and only when the config removes on
		// dismount without the override permission or the event requested removal.
		if (p.isOnline() && !isDead && ((pl.removeOnDismountMap.get(VehicleType.TRACTOR) && !p.hasPermission("Tractors.overrideRemoveOnDismount")) || ev.removeOnDismountSet())) {
			try {
				String[] ss = mainStand.getCustomName().split(";");

				// Field 2 of the main stand's name is compared with the driver's UUID; only that
				// player or one with the owner override gets the item.
				if (p.getUniqueId().toString().equals(ss[2]) || p.hasPermission("Tractors.overrideOwner")) {
					// Health is read before remove deletes the stand.
					double health = mainStand.getHealth();
					this.remove();

					if(pl.vehicleHealthEnabled || pl.fuelEnabled) {
						VehicleType.TRACTOR.getVehicleManager().giveItem(p, tractorT.getName(), health, EntityUtils.getCurrentFuel(mainStand, tractorT), super.getInventory().getContents());
					} else {
						VehicleType.TRACTOR.getVehicleManager().giveItem(p, tractorT.getName(), super.getInventory().getContents());
					}
				}
			} catch (Exception e) {

			}
		}
	}

	@Override
	public void remove() {
		// Deletes the part, seat and main stands and cancels the task if it is still running.
		for (ArmorStand s : stands) {
			s.remove();
		}

		seatStand.remove();
		mainStand.remove();

		if (TaskID != -1) {
			Bukkit.getScheduler().cancelTask(TaskID);
			TaskID = -1;
		}
	}

	private boolean collide(Material mat, Location l) {
		// This is the fractional part of Y above the block's floor, also below zero: -3.7 gives
		// 0.3. Resting at half a block or more, as on a slab, never counts as a collision.
		double y = l.getY() - Math.floor(l.getY());
		
		if(Math.abs(y) >= 0.5 && mainStand.isOnGround()) {
			return false;
		}
		
		
		// Occluding blocks, plain glass, stained glass and redstone blocks count as walls; every
		// other material lets the tractor through.
		if(mat.isOccluding()) return true;
		if(mat == Material.GLASS || mat.toString().endsWith("_STAINED_GLASS") || mat == Material.REDSTONE_BLOCK) return true;
		
		return false;
	}

	private int lastDamageTicks = 0;
	
	@Override
	public void damage(double damage) {
		// Damage is ignored unless the 10-run counter from the task has filled, and a lethal hit
		// goes straight to die.
		if(lastDamageTicks == 10) {
			lastDamageTicks = 0;

			double health = mainStand.getHealth();

			if(health - damage <= 0) {
				die();
			} else {
				this.setHealth(health - damage);
			}
		}

	}

	@Override
	public void setHealth(double d) {
		// A positive health below 1 is stored as 1, so the stand is not killed by rounding.
		if(d <= 0) {
			die();
		} else {
			if(d < 1){
				mainStand.setHealth(1);
			} else {
				mainStand.setHealth(d);
			}

			// The seat's health mirrors the fraction on a scale of 20; for example, 50 of 100 sets
			// it to 10.
			double per = d/tractorT.getMaxHealth();
			seatStand.setHealth(20*per);

		}
	}

	private boolean isDead = false;

	private void die() {
		// Setting isDead first makes dismounted skip reseating and skip giving the item back.
		isDead = true;

		Location l = mainStand.getLocation().clone();

		l.getWorld().spawnParticle(Particle.EXPLOSION_HUGE, l, 1);

		p.sendMessage(pl.getLang().getValue("tractor-destroyed"));

		if(pl.soundsEnabled) 
			l.getWorld().playSound(l, Sound.ENTITY_GENERIC_EXPLODE, pl.tractorExplodeVolume, 1);

		if (pl.playerVehicles.containsKey(p)) {
			pl.playerVehicles.remove(p);
		}
		
		// Stored items are dropped at the driver's location before dismounted closes the storage.
		if(pl.storageEnabledMap.get(this.getType())) {
			super.dropItems(p.getLocation());
		}
		
		this.dismounted();
		this.remove();
	}

	@Override
	public void onDriverLeftClick() {

	}

	@Override
	public void onDriverRightClick() {
		// A right click by the driver opens the tractor's storage when storage is enabled for
		// tractors.
		if(pl.storageEnabledMap.get(this.getType())) {
			super.openStorage(p);
		}
		
	}

	@Override
	public void setFuel(double fuel) {
		this.currentFuel = fuel;
	}

	@Override
	public double getFuel() {
		return currentFuel;
	}

	@Override
	public List<Player> getRidingPlayers() {
		// The list holds only the single driver.
		List<Player> l = new ArrayList<Player>();

		l.add(p);

		return l;
	}

	public Vehicle getInstance() {
		return this;
	}

	@Override
	public VehicleType getType() {
		return VehicleType.TRACTOR;
	}

	@Override
	public long getInteractBlockingTime() {
		// Integer division gives 20.
		return 1000/50;
	}
}
