/*
 * Runs a rideable mining vehicle made of armor stands. The constructor reads part offsets from the
 * stands' custom names, builds an enchanted pickaxe used only to work out drops, registers the
 * vehicle in the plugin's damage map and schedules a repeating synchronous task. Each run of that
 * task burns fuel, ends the ride if the seat is empty or the rider is offline, climbs or collides,
 * mines the blocks ahead, updates speed from the rider's input, turns, and moves the parts and the
 * seat. dismounted stops the task and either parks the vehicle or gives it back as an item; die
 * drops storage, then calls dismounted and remove.
 */
package es.zentevia.vehicles.vehicle;

import com.mojang.datafixers.util.Pair;

import es.zentevia.vehicles.VehiclesMain;
import es.zentevia.vehicles.beans.StorageVehicle;
import es.zentevia.vehicles.enums.VehicleType;
import es.zentevia.vehicles.events.VehicleCollideEvent;
import es.zentevia.vehicles.events.VehicleExitEvent;
import es.zentevia.vehicles.interfaces.Vehicle;
import es.zentevia.vehicles.utils.EntityUtils;
import es.zentevia.vehicles.utils.MaterialUtils;
import es.zentevia.vehicles.vehicletypes.DrillType;

import java.text.DecimalFormat;
import java.util.ArrayList;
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
import org.bukkit.block.BlockFace;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.util.Vector;

public class Drill extends StorageVehicle implements Vehicle{

	/**
	 * Scheduler id of the repeating task, or -1 when none is running. Both dismounted and remove
	 * cancel the task only when the id is not -1, then reset it, so it is never cancelled twice.
	 */
	private int TaskID=-1;
	private ArmorStand mainStand;
	/**
	 * Part stands that follow the main stand; positionPart places each one using its entries in
	 * vectors, multiplys and rValues.
	 */
	private ArrayList<ArmorStand> stands;
	private ArmorStand seatStand;

	/**
	 * This stand is only ejected in the constructor and has its gravity turned off in dismounted.
	 */
	private ArmorStand movilityStand;

	private double initialZ;

	/**
	 * Per-part offset parsed from field 3 of the part's name. Only its Y is used directly; its Z
	 * is rescaled against initialZ and its X is replaced in positionPart.
	 */
	private HashMap<ArmorStand, Vector> vectors=new HashMap<>();
	private HashMap<ArmorStand, Double> multiplys=new HashMap<>();
	/**
	 * Yaw offsets come from the optional field 4 of a part's name, so parts without that field
	 * have no entry here and use an offset of 0.
	 */
	private HashMap<ArmorStand, Float> rValues=new HashMap<>();
	/**
	 * The single rider given at construction. It is messaged, sent through the exit event, given
	 * the item back and returned by getRidingPlayers.
	 */
	private Player p;

	private DrillType drillT;

	private VehiclesMain pl;
	
	/**
	 * Loaded from the main stand only when fuel is enabled, and written back to it in dismounted;
	 * otherwise it stays 0.
	 */
	private double currentFuel;
	
	@SuppressWarnings("deprecation")
	public Drill(ArmorStand main, ArmorStand seat,ArmorStand movilityStand, ArrayList<ArmorStand> standList, Player passenger,DrillType t) {
		super(main);

		// The pickaxe is never held by anyone. It is only passed to getDrops, so mined blocks drop
		// as if broken with the type's Fortune and Silk Touch levels. The true flag on addEnchant
		// allows levels above the normal maximum.
		final ItemStack customPickaxe = new ItemStack(Material.DIAMOND_PICKAXE);
	    final ItemMeta itemMeta = customPickaxe.getItemMeta();
	    if(t.getFortuneLevel()>0) {
	    	itemMeta.addEnchant(Enchantment.LOOT_BONUS_BLOCKS, t.getFortuneLevel(), true);
	    }
	    if(t.getSilkTouchLevel()>0) {
	    	itemMeta.addEnchant(Enchantment.SILK_TOUCH, t.getSilkTouchLevel(), true);
	    }
	    customPickaxe.setItemMeta(itemMeta);
		
		pl=VehiclesMain.getPlugin();
		
		EntityUtils.setBoundingBox(main,VehicleType.DRILL.getBoundingBoxData());
		EntityUtils.setGravity(main, true);
		this.mainStand=main;
		this.stands=standList;
		this.seatStand=seat;
		this.movilityStand=movilityStand;
		// Field 5 of the main stand's name, split on ";", becomes initialZ. positionPart
		// divides every part offset by it, so the field must be present and non-zero.
		this.initialZ=Float.parseFloat(main.getCustomName().split(";")[5]);
		this.movilityStand.eject();

		p=passenger;
		
		this.drillT=t;
		
		if(pl.fuelEnabled) {
			currentFuel=EntityUtils.getCurrentFuel(mainStand, drillT);
		}
		
		// Commas are replaced with dots so that decimal-comma numbers parse. Example: a name
		// ending in "1,5;0/0,2/-1;90" gives multiplier 1.5, offset (0, 0.2, -1) and a yaw offset
		// of 90.
		for(final ArmorStand a:standList) {
			final String[] data=a.getCustomName().split(";");
			final Vector v=this.vectorFromString(data[3]);

			vectors.put(a, v);
			multiplys.put(a, Double.parseDouble(data[2].replace(",", ".")));

			
			if(data.length>4) {
				rValues.put(a, Float.parseFloat(data[4].replace(",", ".")));
			}
		}
		
		this.mainStand.setMaxHealth(this.drillT.getMaxHealth());
		this.setHealth(this.mainStand.getHealth());
		
		// The damage map key is the saved UUID when one exists, otherwise the main stand's own
		// UUID. dismounted uses the same rule to remove the entry.
		String savedUUID=EntityUtils.getSavedUUID(mainStand);
		if(savedUUID==null) {
			savedUUID=mainStand.getUniqueId().toString();
		}
		pl.damageMap.put(savedUUID, this);
		
		
		// The fields below belong to the anonymous Runnable, so speed, counters and the block
		// being mined carry over from one run to the next.
		this.TaskID=Bukkit.getServer().getScheduler().scheduleSyncRepeatingTask(VehiclesMain.getPlugin(), new Runnable() {

			double addX=0d,addZ=0d;
			double toAdd=t.getAcelerationValue();

			Location lastLoc=mainStand.getLocation().clone();
			int soundTicks=0;
			int fuelTicks=0;
			int breakTicks=0;
			Block currentMinedBlock=null;
			final boolean soundEnabled=pl.soundsEnabled;
			int timeUntilFuelMessage=0;
			@Override
			public void run() {
				try {
					
					if(pl.fuelEnabled) {
						
						// Fuel drops by getFuelWasteSpeed once every 20 runs and is clamped at 0.
						// Example: fuel 1.0 with waste 0.3 gives 0.7, 0.4, 0.1, then -0.2, which
						// is clamped to 0.
						fuelTicks++;
						
						if(fuelTicks==20) {
							fuelTicks=0;
							
							if(currentFuel>0) {
								currentFuel-=t.getFuelWasteSpeed();
							}
							if(currentFuel<0) {
								currentFuel=0;
							}
						}
						
					}
					
					if(seat.getPassenger()==null) {
						dismounted();
						return;
					}
					if(!passenger.isOnline()) {
						seat.eject();
						dismounted();
						return;
					}
					// lastDamageTicks climbs to 10 and damage only applies at exactly 10, so
					// ordinary hits have a 10-run cooldown.
					if(lastDamageTicks<10) {
						lastDamageTicks++;
					}

					// sidesFront returns turn at index 0 and forward input at index 1.
					final float[]  sides=EntityUtils.sidesFront(passenger);

					float turn=sides[0];
					double forward=sides[1];

					final double difference=lastLoc.distance(mainStand.getLocation());
					final Location loc=mainStand.getLocation().clone();

					// Moving less than addX since the last free move counts as blocked. The block
					// just past the bounding box width ahead is probed: the drill steps onto it
					// when canGoUp allows and the rider drives forward with fuel (or fuel is
					// disabled); otherwise a collision fires the event and resets speed. lastLoc
					// is updated only on free moves.
					if(difference<addX) {

						Location fwd=loc.add((loc.getDirection().normalize().multiply(VehicleType.DRILL.getBoundingBoxData().getXWidth()+
								0.1) ));

						Block b=fwd.getBlock();
						if(MaterialUtils.canGoUp(mainStand, b, mainStand.getLocation())&&((forward>0d&&currentFuel>0)||!pl.fuelEnabled)) {
							Location upLoc=mainStand.getLocation();
							upLoc.setY(b.getBoundingBox().getMaxY()+0.1);
							EntityUtils.setLocation(mainStand, upLoc);

						}else {

							if(collide(b.getType(), mainStand.getLocation())) {

								VehicleCollideEvent event = new VehicleCollideEvent(getInstance());

								Bukkit.getPluginManager().callEvent(event);

								addX=0d;
								addZ=0d;

							}


						}
					}else {
						lastLoc=loc;
					}

					
					if(pl.fuelEnabled) {
						// With an empty tank all input is zeroed. While the rider presses keys,
						// the empty message is sent once, then again every 21 runs as the counter
						// counts down from 20.
						if(currentFuel==0) { 

							if(forward!=0||turn!=0) {

								if(timeUntilFuelMessage==0) {
									timeUntilFuelMessage=20;
									passenger.spigot().sendMessage(ChatMessageType.ACTION_BAR,new TextComponent(pl.getLang().getValue("vehicle-fuel-empty")));
								}
								else {
									timeUntilFuelMessage--;
								}

							}
							forward=0d;
							turn=0f;
							soundTicks=0;
							
						}else if(pl.fuelBarEnabled) {
							if(timeUntilFuelMessage==0) {
								timeUntilFuelMessage=20;


								final double scale=100d;

								double fuelPercentage=currentFuel*scale/drillT.getFuelCapacity();


								if(pl.fuelBarType!=1) {
									String message=pl.getLang().getValue("vehicle-fuel-iconBar-prefix");

									final int barLenght=pl.iconFuelBarSize;

									// Example: a bar size of 10 at 37% fuel gives numberToPut 3,
									// so three full icons are followed by seven empty ones.
									final int numberToPut=(int) (barLenght*(fuelPercentage/scale));

									for(int i=0;i<barLenght;i++) {
										if(numberToPut>i) {
											message+=pl.getLang().getValue("vehicle-fuel-iconBar-icon");
										}else {
											message+=pl.getLang().getValue("vehicle-fuel-iconBar-emptyIcon");
										}
									}
									message+=pl.getLang().getValue("vehicle-fuel-iconBar-suffix");
									passenger.spigot().sendMessage(ChatMessageType.ACTION_BAR,new TextComponent(message));

								}else {
									String percentageS="100";


									// The text shows "100" when the tank is full, otherwise the
									// percentage with up to two decimals.
									if(currentFuel<drillT.getFuelCapacity()) {
										percentageS=new DecimalFormat("#.##").format(fuelPercentage);
									}

									passenger.spigot().sendMessage(ChatMessageType.ACTION_BAR,new TextComponent(pl.getLang().getValue("vehicle-fuel-bar").replace("<fuelPercentage>", percentageS)));
								}

							}else {
								timeUntilFuelMessage--;
							}
						}
					}

					final double velocityY=mainStand.getVelocity().getY();
					
					
					final Vector dir=mainStand.getLocation().getDirection();
					
					
					boolean breakBlockAbove=false;
					Block aboveBlock=null;
					boolean breakBlock3Above=false;
					Block aboveBlock3=null;
					boolean breakBlock2Above=false;	
					Block aboveBlock2=null;

					ArrayList<Block> allBlocks = null;
					
					
					// For k = 1 and then 2, this looks at the block one up and 1.05·k ahead, plus
					// its left and right neighbours. The scan stops at the first k where the
					// centre block, or any of the three at heights -1, 0 and +1, is solid and
					// occluding. allBlocks keeps the last row scanned, which is the hit row when
					// one is found.
					for(int k=1;k<3&&!breakBlock2Above;k++) {
						Block blockAbove=mainStand.getLocation().clone().add(0d, 1d, 0d).add(dir.clone().multiply(1.05*k)).getBlock();
						
						
						Pair<Block, Block> sideBlocks=getLeftAndRightBlocks(mainStand, blockAbove);
						
						ArrayList<Block> allBlocks2 = new ArrayList<Block>();
						allBlocks2.add(blockAbove);
						allBlocks2.add(sideBlocks.getFirst());
						allBlocks2.add(sideBlocks.getSecond());
						allBlocks=allBlocks2;
						
						if(blockAbove!=null) {
							Material m=blockAbove.getType();
							
							if(m.isBlock()&&m.isSolid()&&m.isOccluding()) {
								breakBlock2Above=true;
								aboveBlock2=blockAbove;
							}else {
								
								for(int j=-1;j<2&&!breakBlock2Above;j++) {
									for(Block b:allBlocks2) {
										
										Material m2=b.getLocation().add(0d, j, 0d).getBlock().getType();
										
										if(m2.isBlock()&&m2.isSolid()&&m2.isOccluding()) {
											breakBlock2Above=true;
											aboveBlock2=b;
											break;
										}
									}
								}
							}
						}
					}
					
					
					if(breakBlock3Above||breakBlock2Above||breakBlockAbove) {
						Block toBreak=null;
						
						
						if(breakBlock3Above) {
							toBreak=aboveBlock3;
						}
						if(breakBlock2Above) {
							toBreak=aboveBlock2;
						}else if(breakBlockAbove) {
							toBreak=aboveBlock;
						}
						
						
						// Mining progress builds only while the target stays the same block, and
						// forward is zeroed so the drill holds still while it mines. A different
						// target resets progress, and mining starts again on the next run.
						if(toBreak.equals(currentMinedBlock)||currentMinedBlock==null) {
							currentMinedBlock=toBreak;
							forward=0;
							
							breakTicks++;
							
							// After getMiningSpeed runs, the 3×3 face made of allBlocks at heights
							// -1 to +1 is mined. Only solid, occluding blocks whose hardness lies
							// between 0 and the type's hardness break, so negative-hardness blocks
							// are skipped. Each block fires a BlockBreakEvent as the rider, and a
							// cancelled event leaves that block alone.
							if(breakTicks>=drillT.getMiningSpeed()) {
								breakTicks=0;
								for(int j=-1;j<2;j++) {
									for(Block b:allBlocks) {
										
										Block target=b.getLocation().add(0d, j, 0d).getBlock();
										if(target==null) {
											continue;
										}
										Material m=target.getType();
										
										if(m!=null&&m.isBlock()&&m.isSolid()&&m.isOccluding()&&m.getHardness()>=0&&m.getHardness()<=drillT.getHardness()) {
											
											BlockBreakEvent event = new BlockBreakEvent(target, p);
											Bukkit.getPluginManager().callEvent(event);

											if(event.isCancelled()) {
												continue;
											}
											
											target.getWorld().spawnParticle(Particle.BLOCK_CRACK, target.getLocation().add(0.5,0.5,0.5), 100, target.getBlockData());
											target.getWorld().playSound(mainStand.getLocation(), Sound.BLOCK_STONE_BREAK, pl.drillBreakVolume, 1.2f);
											
											Location toDrop=target.getLocation().clone().add(0.5, 0.5, 0.5);
											
											Collection<ItemStack> drops=new ArrayList<ItemStack>();
											// Drops come from the enchanted pickaxe, falling back
											// to tool-less drops when that gives none. When the
											// event disables drops, the list stays empty.
											if(event.isDropItems()) {
												drops=target.getDrops(customPickaxe);
												if(drops.size()==0) {
													drops=target.getDrops();
												}
											}
											
											// With storage on, only items that storage can't take
											// are dropped in the world.
											if(pl.storageEnabledMap.get(Drill.this.getType())) {
												
												List<ItemStack> remaining=Drill.this.addItemsToStorage(drops);
												
												for(ItemStack is:remaining) {
													toDrop.getWorld().dropItemNaturally(toDrop, is);
												}
												
											}else {
												for(ItemStack is:drops) {
													toDrop.getWorld().dropItemNaturally(toDrop, is);
												}
											}
											
											
											
											target.setType(Material.AIR);
										}
									}
								}
								
								// Setting lastDamageTicks to 10 lets this damage pass the cooldown
								// in damage.
								if(drillT.getBlockBreakDamage()>0) {
									lastDamageTicks=10;
									Drill.this.damage(drillT.getBlockBreakDamage());
								}
							}else {
								
								// While mining, crack particles and a sound play on each run where
								// breakTicks is a multiple of getAnimationDelay.
								if(breakTicks%drillT.getAnimationDelay()==0) {
									Location particleLoc=mainStand.getLocation().clone().add(dir.clone().multiply(0.9)).add(0d, 1d, 0d);
									particleLoc.getWorld().spawnParticle(Particle.BLOCK_CRACK, particleLoc, 100, currentMinedBlock.getBlockData());
									particleLoc.getWorld().playSound(mainStand.getLocation(), Sound.BLOCK_STONE_BREAK, pl.drillBreakVolume, 1.2f);
								}
								
							}
						}else {
							breakTicks=0;
							currentMinedBlock=null;
						}
						
					}else {
						breakTicks=0;
						currentMinedBlock=null;
					}

					// Both factors grow by toAdd while each projected component stays inside
					// ±maxSpeed. Example: toAdd 0.02, maxSpeed 0.5 and dirX 1 grow addX until it
					// reaches 0.5.
					if(forward>0d) {

						double dirX=dir.getX();
						double dirZ=dir.getZ();

						if(dirX*addX<t.getMaxSpeed()&&dirZ*addZ<t.getMaxSpeed()&&dirX*addX>-t.getMaxSpeed()&&dirZ*addZ>-t.getMaxSpeed()) {
							addX+=toAdd;
							addZ+=toAdd;
						}

						mainStand.setVelocity(new Vector(dir.getX()*addX,velocityY,dir.getZ()*addZ));
					}else {

						// Without forward input, reversing with speed already negative speeds up
						// backwards by toAdd/2. Idle with negative speed moves back toward 0 by
						// toAdd. Positive speed decays by toAdd and snaps to 0 below toAdd.
						// Example: idle at -0.01 with toAdd 0.02 becomes 0.01, then 0 on the next
						// run.
						boolean almostX=addX>(-t.getMaxBackwardsSpeed()-toAdd);
						boolean almostZ=addZ>(-t.getMaxBackwardsSpeed()-toAdd);

						if(almostX) {

							if(forward<0d) {
								if(addX<0d) {
									addX-=(toAdd/2);
								}else {
									// Reversing with forward momentum brakes harder. With forward -1,
									// 3.5×toAdd is subtracted per run.
									addX-=toAdd*(forward*-3.5);
								}
							}else if(forward==0d&&addX<0d) {
								addX+=toAdd;
							}
							else {

								if(addX>0d) {
									if(addX<toAdd) {
										addX=0d;
									}else {
										addX-=toAdd;
									}

								}else {
									if(addX>-toAdd) {
										addX=0d;
									}else {
										addX+=toAdd;
									}
								}
							}

						}

						// The Z factor follows the same rules as X.
						if(almostZ) {
							if(forward<0d) {
								if(addZ<0d) {
									addZ-=toAdd/2;
								}else {
									addZ-=toAdd*(forward*-3.5);
								}
							}
							else if(forward==0d&&addZ<0d) {
								addZ+=toAdd;
							}
							else {	

								if(addZ>0d) {
									if(addZ<toAdd) {
										addZ=0d;
									}else {
										addZ-=toAdd;
									}

								}else {
									if(addZ>-toAdd) {
										addZ=0d;
									}else {
										addZ+=toAdd;
									}
								}
							}	
						}


						// Backward speed is capped at -getMaxBackwardsSpeed after the adjustments.
						if(addX<-t.getMaxBackwardsSpeed()) {
							addX=-t.getMaxBackwardsSpeed();
						}
						if(addZ<-t.getMaxBackwardsSpeed()) {
							addZ=-t.getMaxBackwardsSpeed();
						}

						mainStand.setVelocity(new Vector(dir.getX()*addX,mainStand.getVelocity().getY(),dir.getZ()*addZ));
					}

					// Turn input is subtracted from the main stand's yaw on every run.
					float newYaw=EntityUtils.getYaw(mainStand)-turn;
					EntityUtils.setYaw(mainStand, newYaw);

					for(ArmorStand a:standList) {
						positionPart(a);

					}
					// The seat sits 1.46 below the main stand and faces where the passenger looks.
					// dismounted uses the same offset.
					Location seatLoc=mainStand.getLocation().clone().subtract(0d, 1.46d, 0d);
					seatLoc.setYaw(EntityUtils.getYaw(passenger));
					EntityUtils.setLocation(seat, seatLoc);

					// With sounds enabled, the engine sound plays every third run.
					if(soundEnabled) {
						soundTicks++;
						if(soundTicks>2) {
							mainStand.getWorld().playSound(mainStand.getLocation(), Sound.ENTITY_WOLF_SHAKE, pl.drillEngineVolume, 1.2f);
							soundTicks=0;
						}
					}

				}catch(Exception e) {

				}
			}


		}, 0L, 0L);
	}
	
	/**
	 * Negates a negative yaw and reduces it modulo 360, then picks faces by 90-degree sector.
	 * Example: yaw 100 falls in 45–135, so left is NORTH and right is SOUTH. Returns the left
	 * block first and the right block second.
	 */
	private Pair<Block,Block> getLeftAndRightBlocks(Entity e, Block blockAbove){
		
		 float yaw=e.getLocation().getYaw();
		 
		 while(yaw<0) {
			 yaw=-yaw;
		 }
		 
         yaw=yaw%360;
         
         BlockFace rightB=BlockFace.EAST;
         BlockFace leftB=BlockFace.WEST;
         
         if((yaw < 45) || (yaw >= 315)) {
        	 rightB=BlockFace.EAST;
        	 leftB=BlockFace.WEST;
         }else if(yaw<135){
        	 
        	 rightB=BlockFace.SOUTH;
        	 leftB=BlockFace.NORTH;
         }else if(yaw<225) {
        	 rightB=BlockFace.WEST;
        	 leftB=BlockFace.EAST;
         }
         
         else if(yaw<315) {
        	 rightB=BlockFace.NORTH;
        	 leftB=BlockFace.SOUTH;
         }
         
         
		return new Pair<Block, Block>(blockAbove.getRelative(leftB),blockAbove.getRelative(rightB));
	}

	/**
	 * Parses "x/y/z", accepting decimal commas; the input needs at least three parts.
	 */
	private Vector vectorFromString(String in) {
		Vector v=new Vector();
		String[] split=in.split("/");

		v.setX(Double.parseDouble(split[0].replace(",", ".")));
		v.setY(Double.parseDouble(split[1].replace(",", ".")));
		v.setZ(Double.parseDouble(split[2].replace(",", ".")));

		return v;
	}


	/**
	 * Moves the part by its multiplier along the direction at the main yaw plus 180. Then it
	 * subtracts an offset whose X and Z lie along the main yaw plus 90, scaled by
	 * offsetZ/initialZ, with the stored Y kept as is. Example: initialZ 2 and offsetZ 1 shift the
	 * part half a block sideways. The part keeps its own pitch and takes the main yaw plus its yaw
	 * offset.
	 */
	private void positionPart(ArmorStand a) {

		Location partLoc= mainStand.getLocation().clone();

		partLoc.setYaw(partLoc.getYaw()+90);

		Vector dir=partLoc.getDirection().clone();

		Vector offset=vectors.get(a).clone();


		double offsetZ=offset.getZ();

		partLoc.add(getDirection(partLoc.getYaw()+90, partLoc.getPitch()).multiply(multiplys.get(a)));
		offset.setX(dir.getX()*offsetZ/initialZ);
		offset.setZ(dir.getZ()*offsetZ/initialZ);

		float yawOffset=0f;
		if(rValues.containsKey(a)) {
			yawOffset+=rValues.get(a);
		}

		final Location target=partLoc.subtract(offset);
		target.setPitch(a.getLocation().getPitch());
		target.setYaw(mainStand.getLocation().getYaw()+yawOffset);

		
		a.teleport(target);

	}

	/**
	 * Unit vector for a yaw and pitch in degrees. Example: yaw 0 and pitch 0 give (0, 0, 1); yaw
	 * 90 gives (-1, 0, 0).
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
	 * When the stand is airborne, this steps down one block at a time from its Y toward the world
	 * minimum and puts it on top of the first solid block. Example: from Y 70.4 with a solid block
	 * at 66, it lands at Y 67.
	 */
	private void teleportToNearestBlock() {
		
		final int minY=EntityUtils.getWorldMinY(mainStand.getWorld());
		
		if(!mainStand.isOnGround() && mainStand.getLocation().getY()>minY) {
			double startingPoint=mainStand.getLocation().getY();

			for(double y=startingPoint;y>minY;y--) {
				final Location loc=mainStand.getLocation().clone();
				loc.setY(y);
				if(loc.getBlock().getType().isSolid()) {
					loc.setY(loc.getBlock().getY()+1);
					mainStand.teleport(loc);
					EntityUtils.setLocation(mainStand, loc);
					return;
				}
			}
		}
	}

	/**
	 * A cancelled exit event puts an online, living rider back in the seat and returns before any
	 * teardown. Otherwise the method stops the task, lands the drill, closes storage, drops the
	 * damage-map entry, freezes the stands, saves fuel, and may remove the vehicle and hand it
	 * back.
	 */
	@Override
	public void dismounted() {
		VehicleExitEvent event=new VehicleExitEvent(p, this);
		Bukkit.getPluginManager().callEvent(event);

		if(p.isOnline()&&event.isCancelled()&&!isDead) {
			seatStand.setPassenger(p);
			return;
		}
		if(pl.playerVehicles.containsKey(p)) {
			pl.playerVehicles.remove(p);
		}
		if(TaskID!=-1) {
			teleportToNearestBlock();
			Bukkit.getScheduler().cancelTask(TaskID);
			TaskID=-1;
		}
		
		super.closeStorage(false);
		
		String savedUUID=EntityUtils.getSavedUUID(mainStand);
		if(savedUUID==null) {
			savedUUID=mainStand.getUniqueId().toString();
		}
		if(pl.damageMap.containsKey(savedUUID)) {
			pl.damageMap.remove(savedUUID);
		}

		if(movilityStand!=null) {
			EntityUtils.setGravity(movilityStand, false);
		}
		
		try {
			if(mainStand!=null) {
				EntityUtils.setGravity(mainStand, false);
				for(ArmorStand a:stands) {
					positionPart(a);
				}
				seatStand.eject();
				Location sLoc=mainStand.getLocation().clone().subtract(0d, 1.46d, 0d);
				EntityUtils.setLocation(seatStand, sLoc);
				
				EntityUtils.setCurrentFuel(mainStand, currentFuel);
			}
		}catch(Exception e) {}

		if(p.isOnline()) {

			// The vehicle is removed and given back only for a living drill, when
			// remove-on-dismount applies (configured without the override permission, or set by
			// the event). Field 2 of the main name must also match the rider's UUID, unless the
			// rider has the owner-override permission.
			if(!isDead&&((pl.removeOnDismountMap.get(VehicleType.DRILL)&&!p.hasPermission("Drills.overrideRemoveOnDismount"))
					||event.removeOnDismountSet())){
				try{
					
					final String owner=mainStand.getCustomName().split(";")[2];
					if(p.getUniqueId().toString().equals(owner)||p.hasPermission("Drills.overrideOwner")) {
						
						// Health is read before remove, because remove deletes the main stand.
						final double health=mainStand.getHealth();
						remove();

						if(!pl.vehicleHealthEnabled&&!pl.fuelEnabled) {
							VehicleType.DRILL.getVehicleManager().giveItem(p, drillT.getName(),super.getInventory().getContents());
						}else {
							VehicleType.DRILL.getVehicleManager().giveItem(p, drillT.getName(),health,EntityUtils.getCurrentFuel(mainStand, drillT),super.getInventory().getContents());
						}
					}
					
						
					
				} catch (Exception e) {

				}
			}
		}
	}

	@Override
	public void remove() {
		for(ArmorStand a:stands) {
			a.remove();
		}
		seatStand.remove();
		mainStand.remove();

		if(TaskID!=-1) {
			Bukkit.getScheduler().cancelTask(TaskID);
			TaskID=-1;
		}
	}

	/**
	 * A collision also needs occluding material, plain or stained glass, or a redstone block.
	 */
	private boolean collide(Material mat, Location loc) {
		// Collisions count only when airborne or within 0.5 above the floored Y. Example: Y 64.3
		// gives 0.3, which counts.
		if(Math.abs(loc.getY() -  Math.floor(loc.getY()))<0.5 || !mainStand.isOnGround()){
			if(mat.isOccluding()) {
				return true;
			}else {

				if(mat==Material.GLASS||mat.toString().endsWith("_STAINED_GLASS")||mat==Material.REDSTONE_BLOCK){
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * It starts at 0, so damage within the first 10 runs is ignored.
	 */
	private int lastDamageTicks=0;
	@Override
	public void damage(double damage) {
		if(lastDamageTicks==10) {
			lastDamageTicks=0;
			double health=mainStand.getHealth();
			if(health-damage<=0d) {
				die();
			}else {
				this.setHealth(health-damage);
			}
		}
	}

	@Override
	public void setHealth(double setTo) {
		if(setTo<=0d) {
			die();
		}else {
			mainStand.setHealth(setTo);
			double ratio=setTo/drillT.getMaxHealth();
			seatStand.setHealth(20d*ratio);
			
			
		}
	}
	
	/**
	 * Set by die before it calls dismounted, so the exit event can't keep the rider seated and no
	 * item is given back.
	 */
	private boolean isDead=false;
	private void die() {
		isDead=true;
		
		Location loc=mainStand.getLocation().clone();
		loc.getWorld().spawnParticle(Particle.EXPLOSION_HUGE, loc, 1);
		p.sendMessage(pl.getLang().getValue("drill-destroyed"));
		
		if(pl.soundsEnabled) {
			loc.getWorld().playSound(loc, Sound.ENTITY_GENERIC_EXPLODE, pl.drillExplodeVolume, 1);
		}
		if(pl.playerVehicles.containsKey(p)) {
			pl.playerVehicles.remove(p);
		}
		
		if(pl.storageEnabledMap.get(getType())) {
			super.dropItems(p.getLocation());
		}
		
		dismounted();
		remove();
	}

	@Override
	public VehicleType getType() {
		return VehicleType.DRILL;
	}

	@Override
	public void onDriverLeftClick() {
	}

	@Override
	public void onDriverRightClick() {
		// Right-clicking opens storage only when storage is enabled for drills.
		if(pl.storageEnabledMap.get(getType())) {
			super.openStorage(p);
		}
	}

	@Override
	public void setFuel(double fuel) {
		this.currentFuel=fuel;
	}

	@Override
	public double getFuel() {
		return currentFuel;
	}

	@Override
	public List<Player> getRidingPlayers() {
		ArrayList<Player> ps = new ArrayList<Player>();
		ps.add(p);
		return ps;
	}

	@Override
	public long getInteractBlockingTime() {
		return 20;
	}

	/**
	 * Lets the anonymous Runnable pass this vehicle to VehicleCollideEvent, since this there
	 * refers to the Runnable.
	 */
	public Vehicle getInstance() {
		return this;
	}
}
