/*
 * A rideable bike assembled from several armor stands around one main stand whose position and
 * velocity drive everything else. The constructor records each part's offset from the main stand,
 * registers the bike in the plugin's damage map and schedules a repeating main-thread task. On
 * each run the task burns fuel, checks the rider, handles step-ups and collisions, jumping,
 * acceleration, braking and steering, then re-places every part. The task shares speed, fuel,
 * damage-cooldown and death state with the other methods. dismounted stops the task, lands the
 * bike, saves fuel and may turn the bike back into an item; die runs dismounted and then remove.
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
import es.zentevia.vehicles.vehicletypes.BikeType;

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

public class Bike extends StorageVehicle implements Vehicle
{
	/**
	 * -1 means no task is scheduled; dismounted and remove both check it and reset it, so the task
	 * is cancelled at most once.
	 */
	private int TaskID = -1;
	private ArmorStand mainStand;
	private ArrayList<ArmorStand> stands;
	private ArmorStand seatStand;
	private ArmorStand secondSeat;
	private ArmorStand movilityStand;
	/**
	 * Offsets taken once at construction and reused by positionPart on every run.
	 */
	private HashMap<ArmorStand,Vector> vectors = new HashMap<ArmorStand,Vector>();
	/**
	 * Z part of the main stand's facing at build time; positionPart scales the saved offsets by
	 * the current facing divided by this value.
	 */
	private double initialZ;
	private Player p; 
	private BikeType bikeT;
	private VehiclesMain pl;
	private double currentFuel;
	
	public Bike(ArmorStand mainStand, ArmorStand seat, ArmorStand movilityStand, ArrayList<ArmorStand> standList, Player passenger, BikeType type) 
	{
		super(mainStand);
		this.pl = VehiclesMain.getPlugin();
		EntityUtils.setBoundingBox(mainStand, VehicleType.BIKE.getBoundingBoxData());
		EntityUtils.setGravity(mainStand, true);
		this.mainStand = mainStand;
		this.stands = standList;
		this.seatStand = seat;
		this.movilityStand = movilityStand;
		this.initialZ = mainStand.getLocation().getDirection().getZ();
		this.p = passenger;
		this.bikeT = type;
		
		// When fuel is disabled currentFuel stays 0.0. Every fuel check below is also guarded by
		// fuelEnabled, so the zero never stops the bike.
		if(pl.fuelEnabled)
			this.currentFuel = EntityUtils.getCurrentFuel(this.mainStand, bikeT) ;
		
		for(ArmorStand a : standList)
		{
			// A name containing ";SecondSeat" marks the passenger seat. The task skips it in
			// positionPart and places it separately.
			if(a.getCustomName().contains(";SecondSeat"))
			{
				this.secondSeat =a;
			}
			vectors.put(a, getPositionVector(a));
		}
		this.mainStand.setMaxHealth(bikeT.getMaxHealth());
		
		// Runs through setHealth so the seat stands' health display matches the main stand from
		// the start.
		setHealth(this.mainStand.getHealth());
		
		// The key is the saved UUID if there is one, else the entity UUID; dismounted uses the
		// same rule to remove the entry.
		String uuid = EntityUtils.getSavedUUID(this.mainStand);
		if(uuid == null)
			uuid = this.mainStand.getUniqueId().toString();
		this.pl.damageMap.put(uuid, this);
		
		TaskID = Bukkit.getServer().getScheduler().scheduleSyncRepeatingTask(pl, new Runnable() 
		{
			// addX and addZ are speed multipliers applied to the facing direction; toAdd is the
			// step by which they change per run.
			double addX = 0.0,addZ = 0.0,toAdd = type.getAcelerationValue();
			
			Location lastLoc = mainStand.getLocation().clone();
			int lastJumpTicks = 0;
			int soundTicks = 0;
			int fuelTicks = 0;
			int timeUntilFuelMessage = 0;
			
			private final boolean soundEnabled = pl.soundsEnabled;
			
			
			public void run()
			{
				try
				{
					
					if(pl.fuelEnabled)
					{				
						// Fuel drops once every 20 runs and is clamped at zero, e.g. 1.5 with a
						// waste speed of 1 becomes 0.5, then 0.
						fuelTicks++;
						if(fuelTicks == 20)
						{
							fuelTicks = 0;
							if(currentFuel > 0)
								currentFuel -= type.getFuelWasteSpeed();
							if(currentFuel < 0)
								currentFuel = 0;
						}
					}
					
					
					// Once the seat is empty the bike is dismounted and this run stops before any
					// movement.
					if(seat.getPassenger() == null)
					{
						dismounted();
						return;
					}					
					
					if(!passenger.isOnline())
					{
						seat.eject();
						dismounted();
						return;
					}
					
					// The counter rises to 10 and then holds; damage only applies at exactly 10,
					// which gives a cooldown of 10 runs after each hit.
					if(lastDamageTicks < 10)
					{
							lastDamageTicks++;
					}
					
					// A positive throttle accelerates, and a negative one brakes harder than
					// releasing the key.
					float[] sides = EntityUtils.sidesFront(passenger);
					float yawChange = sides[0];
    				double throttle = sides[1];
					
					//moved less than expected since the last tick: something may be in front
					double distance = lastLoc.distance(mainStand.getLocation());

					Location l = mainStand.getLocation().clone();
					// lastLoc is only updated when the bike moved at least addX, so while blocked
					// each run compares against the older location.
					if(distance < addX)
					{
						Vector direction = l.getDirection().normalize();
						// Probe point just beyond the bounding box, straight ahead.
						Location newLoc = l.add(direction.multiply(VehicleType.BIKE.getBoundingBoxData().getXWidth()+0.1));
						
						// Climbs onto the block ahead, setting Y to 0.1 above its top, only when
						// the rider is pushing forward with fuel left or fuel is disabled.
						if(MaterialUtils.canGoUp(mainStand, newLoc.getBlock(), mainStand.getLocation()) && ((throttle > 0 && currentFuel > 0) || !pl.fuelEnabled))
						{
							Location loc =mainStand.getLocation();
							Block b = newLoc.getBlock();
							double ynew = b.getBoundingBox().getMaxY();
							loc.setY(ynew+0.1);
							EntityUtils.setLocation(mainStand, loc);
						}
						else if(collide(newLoc.getBlock().getType(), mainStand.getLocation()))
						{
							VehicleCollideEvent event = new VehicleCollideEvent(getInstance());
							Bukkit.getPluginManager().callEvent(event);
							addX = 0.0;
							addZ = 0.0;
						}
					}
					else
					{
						lastLoc = l;
					}
					
					if(pl.fuelEnabled)
					{
						// With an empty tank throttle is forced to zero so the bike can only slow
						// down. The warning is sent, then the counter counts 20 runs back to zero,
						// so it repeats once per 21 runs while the rider keeps pushing.
						if(currentFuel == 0.0d)
						{
							if(throttle != 0)
							{
								if(timeUntilFuelMessage == 0)
								{
									timeUntilFuelMessage = 20;
									p.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(pl.getLang().getValue("vehicle-fuel-empty")));
								}
								else
									timeUntilFuelMessage--;
							}
							throttle = 0.0d;
							// Resetting here keeps soundTicks from passing 4, so the engine sound
							// stays silent while out of fuel.
							soundTicks = 0;
						}
						else if(pl.fuelBarEnabled)
						{
							if(timeUntilFuelMessage == 0)
							{
								timeUntilFuelMessage = 20;
								
								// Example: 30 fuel out of a capacity of 120 gives 25.
								double fuelPercentage = currentFuel*100/bikeT.getFuelCapacity();
								
								if(pl.fuelBarType != 1)
								{
									
									String fuelBar = pl.getLang().getValue("vehicle-fuel-iconBar-prefix");
									int barS = pl.iconFuelBarSize;
									
									// Example: a bar size of 10 at 25% gives int(2.5) = 2 full
									// icons followed by 8 empty ones.
									int toFill = (int) (barS*(fuelPercentage/100));
									
									for(int i = 0 ; i < barS ; i++)
									{
										if(toFill > i)
										{
											fuelBar = fuelBar + pl.getLang().getValue("vehicle-fuel-iconBar-icon");
										}
										else
											fuelBar = fuelBar + pl.getLang().getValue("vehicle-fuel-iconBar-emptyIcon");
									}
									
									fuelBar = fuelBar + pl.getLang().getValue("vehicle-fuel-iconBar-suffix");
									p.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(fuelBar));
								}
								else
								{
									String fuel = "100";
									
									// A full tank shows a plain "100"; otherwise up to two
									// decimals are shown, e.g. 33.333 becomes 33.33.
									if(currentFuel < bikeT.getFuelCapacity())
									{
										DecimalFormat df = new DecimalFormat("#.##");
										fuel = df.format(fuelPercentage);
									}
									
									p.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(pl.getLang().getValue("vehicle-fuel-bar").replace("<fuelPercentage>", fuel)));
								}
							}
							else
								timeUntilFuelMessage--;
						}
						
					}
					
					// A jump needs ground contact and 30 runs since the last jump.
					if(lastJumpTicks > 0)
						lastJumpTicks--;
						
					if(mainStand.isOnGround() && lastJumpTicks == 0 && EntityUtils.isSpacePressed(passenger))
					{
						mainStand.setVelocity(new Vector(mainStand.getVelocity().getX(),0.5,mainStand.getVelocity().getZ()));
						lastJumpTicks = 30;
						if(soundEnabled)
						mainStand.getWorld().playSound(mainStand.getLocation(), Sound.ENTITY_BAT_TAKEOFF, pl.bikeJumpVolume, 1);
						
					}
					
					
						if(throttle>0.0)
						{
							Vector direction = mainStand.getLocation().getDirection();
							
							double x = direction.getX();
							double z = direction.getZ();
							
							// Both multipliers grow by toAdd only while each velocity component
							// stays strictly inside the maximum speed. Example: facing pure +X
							// with toAdd 0.05 and a maximum of 1, growth stops once addX reaches
							// 1.
							if(x*addX<type.getMaxSpeed() && z*addZ<type.getMaxSpeed() && x*addX>-type.getMaxSpeed() && z*addZ>-type.getMaxSpeed())
							{
								addX+=toAdd;
								addZ+=toAdd;
							}
								
							mainStand.setVelocity(new Vector(direction.getX()*addX,mainStand.getVelocity().getY(),direction.getZ()*addZ));
							
						}
						else
						{
							Vector direction = mainStand.getLocation().getDirection();
							// Releasing the key subtracts toAdd. Braking subtracts toAdd times
							// |throttle| times 3.5, e.g. 0.05 at throttle -1 gives 0.175. Both
							// values are then clamped at zero, so the bike never reverses.
							if(addX>0.0-toAdd)
								if(throttle<0.0)
									addX-=toAdd*((throttle*-1)*3.5);
								else
									addX-=toAdd;
							if(addZ>0.0-toAdd)
							{
								if(throttle<0.0)
									addZ-=toAdd*((throttle*-1)*3.5);
								else
									addZ-=toAdd;
							}
							if(addX<0.0)
								addX=0.0;
							if(addZ<0.0)
								addZ=0.0;
							mainStand.setVelocity(new Vector(direction.getX()*addX,mainStand.getVelocity().getY(),direction.getZ()*addZ));
						}
						
						// Steering turns the main stand first, and both seats copy its new yaw.
						EntityUtils.setYaw(mainStand, EntityUtils.getYaw(mainStand) - yawChange);
						float newYaw = EntityUtils.getYaw(mainStand);
						EntityUtils.setYaw(seat, newYaw);
						if(secondSeat != null)
							EntityUtils.setYaw(secondSeat, newYaw);
						for(ArmorStand s: stands)
						{
							// The second seat is skipped here because it is placed 0.5 behind the
							// driver's seat below.
							if(s != secondSeat)
								positionPart(s);
						}
						
						Location loc = movilityStand.getLocation();
						// Both seats follow the movement stand, 1.5 above it, rather than the main
						// stand.
						EntityUtils.setLocation(seat, loc.clone().add(new Vector(0,1.5,0)));
						
						Location loc2 = loc.clone().add(new Vector(0,1.5,0));
						if(secondSeat != null)
							EntityUtils.setLocation(secondSeat, loc2.subtract(mainStand.getLocation().getDirection().multiply(0.5)));
						
						if(soundEnabled)
						{
							soundTicks++;
							// The engine sound plays once every 5 runs.
							if(soundTicks>4)
							{

								mainStand.getWorld().playSound(mainStand.getLocation(), Sound.ENTITY_WOLF_SHAKE, pl.bikeEngineVolume, 8);
								soundTicks = 0;
							}
						}
						
					
				}catch(Exception e)
				{
					// The exception is printed and the run ends, so one failing run skips the rest
					// of its steps.
					e.printStackTrace();
				}
			}
		}, 0L,0L);
	}
	public ArmorStand getSecondSeatStand()
	{
		return this.secondSeat;
	}
	@Override
	public ArmorStand getMainStand()
	{
		return mainStand;
	}
	/**
	 * Offset from the stand to the main stand (main minus stand), which is why positionPart
	 * subtracts it.
	 */
	private Vector getPositionVector(ArmorStand a)
	{
		Location loc1 = mainStand.getLocation();
		Location loc2 = a.getLocation();
		double x = loc1.getX()-loc2.getX();
		double y = loc1.getY()-loc2.getY();
		double z = loc1.getZ()-loc2.getZ();
		return new Vector(x,y,z);
	}
	/**
	 * Keeps the saved Y offset and rebuilds X and Z from the current facing. Example: a saved Z of
	 * 2 with initialZ 1 and facing (1,0,0) gives (2,y,0), so the part sits 2 blocks behind along
	 * X.
	 */
	private void positionPart(ArmorStand a)
	{
		Location loc1 = mainStand.getLocation().clone();
		Vector direction = loc1.getDirection().clone();
		Vector vec= vectors.get(a).clone();
		double currentZ = vec.getZ();
		
		//rotate the saved offset to follow the main stand's current direction
		vec.setX(direction.getX()*currentZ/initialZ);
		vec.setZ(direction.getZ()*currentZ/initialZ);
		
		loc1.setPitch(mainStand.getLocation().getPitch());
		loc1.setYaw(mainStand.getLocation().getYaw());
		
		a.teleport(loc1.subtract(vec));
	}
	/**
	 * Only acts when the bike is airborne and above the world's minimum Y. It scans down one block
	 * at a time and puts the bike on top of the first solid block, or leaves it in place if none
	 * is found.
	 */
	private void teleportToNearestBlock()
	{
		int minHeight = EntityUtils.getWorldMinY(mainStand.getWorld());
		if(mainStand.isOnGround())
			return;
		if(mainStand.getLocation().getY() <= minHeight)
			return;
		double scanY = mainStand.getLocation().getY();
		Location l;
		//scan downwards for the first solid block and place the bike on top of it
		while(scanY > minHeight)
		{
			l = mainStand.getLocation().clone();
			l.setY(scanY);
			if(l.getBlock().getType().isSolid())
			{
				l.setY(l.getBlock().getY()+1);
				mainStand.teleport(l);
				EntityUtils.setLocation(mainStand, l);
				return;
			}
			scanY--;
		}
	}
	/**
	 * If the exit event is cancelled for a live, online rider, the rider is re-seated and nothing
	 * else changes; the task keeps running.
	 */
	@Override
	public void dismounted()
	{
		final VehicleExitEvent exit = new VehicleExitEvent(p, this);
		Bukkit.getPluginManager().callEvent(exit);
		if(p.isOnline() && exit.isCancelled() && !isDead)
		{
			seatStand.setPassenger(p);
			return;
		}
			
		
		if(pl.playerVehicles.containsKey(p))
			pl.playerVehicles.remove(p);
		
		// The bike lands before the task is cancelled, so the parts realigned below follow the
		// final position.
		if(TaskID != -1)
		{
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
		
		try
		{
			if(this.mainStand != null)
			{
				EntityUtils.setGravity(mainStand, false);
				
				for(ArmorStand s: stands)
				{
					positionPart(s);
				}
				Location loc = movilityStand.getLocation();
				EntityUtils.setLocation(seatStand, loc.clone().add(new Vector(0,1.5,0)));
				Location loc2 = loc.clone().add(new Vector(0,1.5,0));
				if(secondSeat != null)
					EntityUtils.setLocation(secondSeat, loc2.subtract(mainStand.getLocation().getDirection().multiply(0.5)));
				seatStand.eject();
				if(secondSeat != null)
					secondSeat.eject();
				// Fuel is written back to the main stand, which the item conversion below reads
				// back.
				EntityUtils.setCurrentFuel(mainStand, currentFuel);
			}
		}catch(Exception ex)
		{
			
		}
		
		// Converts to an item only for an online rider of a bike that is not dead, when bikes are
		// set to be removed on dismount and the rider lacks the override permission, or when the
		// exit event requested removal.
		if(p.isOnline() && !isDead && (pl.removeOnDismountMap.get(VehicleType.BIKE) && !p.hasPermission("Bikes.overrideRemoveOnDismount") || exit.removeOnDismountSet()))
		{
			try
			{
				// The third ';'-separated field of the name is compared with the rider's UUID, so
				// only the owner, or a player with the override-owner permission, gets the item.
				String[] meta = mainStand.getCustomName().split(";");
				if(p.getUniqueId().toString().equals(meta[2]) || p.hasPermission("Bikes.overrideOwner"))
				{
					// Health is read before remove so the item can carry it.
					double health = mainStand.getHealth();
					remove();
					
					if(pl.vehicleHealthEnabled || pl.fuelEnabled)
					VehicleType.BIKE.getVehicleManager().giveItem(p, bikeT.getName(), health, EntityUtils.getCurrentFuel(mainStand, bikeT), super.getInventory().getContents());
					else
						VehicleType.BIKE.getVehicleManager().giveItem(p, bikeT.getName(), super.getInventory().getContents() );
				}
			}catch(Exception ex)
			{
				
			}
		}
	}
	@Override
	public void remove()
	{
		// Removes every stand, the seats and the main stand, and cancels the task if it is still
		// scheduled.
		for(ArmorStand s: stands)
		{
			s.remove();
		}
		seatStand.remove();
		mainStand.remove();
		if(secondSeat != null)
			secondSeat.remove();
		if(TaskID != -1)
		{
			Bukkit.getScheduler().cancelTask(TaskID);
			TaskID = -1;
		}
		
	}
	private boolean collide(Material material,Location loc)
	{
		//If half a block
		if(Math.abs(loc.getY()-Math.floor(loc.getY())) >= 0.5 )
		{
			if(mainStand.isOnGround())
				return false;
		}
		
		
		if(material.isOccluding())	
			return true;
		if(material == Material.GLASS || material.toString().endsWith("_STAINED_GLASS") || material == Material.REDSTONE_BLOCK)
			return true;
		return false;
	}
	
	private int lastDamageTicks = 0;
	
	@Override
	public void damage(double health)
	{
		// Hits during the cooldown are ignored. A hit that takes health to zero or below destroys
		// the bike.
		if(lastDamageTicks == 10)
		{
			lastDamageTicks = 0;
			
			double currentHealth = mainStand.getHealth();
			if(currentHealth-health<=0.0)
			{
				die();
			}
			else
				setHealth(currentHealth - health);
		}
		
		
	}
	
	@Override
	public void setHealth(double health)
	{
		if(health <= 0.0)
			die();
		else
		{
			// The stand never holds less than 1 health, while seats show health scaled to 20, e.g.
			// 10 out of a maximum of 40 shows 5.
			if(health < 1)
				mainStand.setHealth(1);
			else
				mainStand.setHealth(health);
			
			double healthRatio = health/bikeT.getMaxHealth();
			double hearts = 20d*healthRatio;
			
			seatStand.setHealth(hearts);
			
			if(secondSeat != null)
				secondSeat.setHealth(hearts);
		}
		
		
		
	}
	
	private boolean isDead = false;
	
	private void die()
	{
		VehiclesMain pl = VehiclesMain.getPlugin();
		// isDead is set first so the dismounted call below neither re-seats the rider nor gives
		// back an item.
		isDead = true;
		Location location = mainStand.getLocation().clone();
		location.getWorld().spawnParticle(Particle.EXPLOSION_HUGE, location, 1);
		p.sendMessage(pl.getLang().getValue("bike-destroyed"));
		
		if(pl.soundsEnabled)
			location.getWorld().playSound(location, Sound.ENTITY_GENERIC_EXPLODE, pl.bikeExplodeVolume, 1);
		
		if(pl.playerVehicles.containsKey(p))
			pl.playerVehicles.remove(p);
		
		// Storage contents are dropped at the driver's location only when storage is enabled for
		// bikes.
		if(pl.storageEnabledMap.get(this.getType()))
			super.dropItems(p.getLocation());
		
		dismounted();
		remove();
	}

	@Override
	public VehicleType getType() {
		return VehicleType.BIKE;
	}
	
	@Override
	public void onDriverRightClick() 
	{
		if(this.pl.storageEnabledMap.get(this.getType()))
			super.openStorage(p);
	};
	
	@Override
	public void onDriverLeftClick() {};
	
	@Override
	public void setFuel(double fuel)
	{
		this.currentFuel = fuel;
	}
	
	@Override
	public double getFuel()
	{
		return this.currentFuel;
	}
	
	@Override
	public List<Player> getRidingPlayers()
	{
		ArrayList<Player> l = new ArrayList<>();
		// The driver is always listed first; a second-seat passenger is added only if it is a
		// player.
		l.add(this.p);
		if(this.secondSeat != null && this.secondSeat.getPassenger() != null)
			if(this.secondSeat.getPassenger() instanceof Player)
				l.add((Player)this.secondSeat.getPassenger());
		
		return l;
	}

	@Override
	public long getInteractBlockingTime() {
		return 20;
	}

	public Vehicle getInstance() {
		return this;
	}

}
