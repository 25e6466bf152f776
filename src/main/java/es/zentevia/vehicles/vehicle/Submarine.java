/*
 * Runs a rideable submarine made of armor stands that a player steers each server tick. The
 * constructor reads each part's offset, scale and rotation from its ";"-separated custom name. It
 * registers the vehicle in the plugin's damage map and schedules a repeating sync task. Each run
 * of that task burns fuel, reads the rider's controls, sets the main stand's velocity and yaw, and
 * then places every other stand and the seat relative to the main stand. The helix banners spin
 * using currentHelixRotation, which the task and positionPart share, and an optional camera mode
 * moves the rider's view to a packet-only entity ahead of the hull. dismounted cancels the task,
 * saves fuel into the main stand and may remove the submarine and hand it back as an item; die and
 * damage both lead there.
 */
package es.zentevia.vehicles.vehicle;

import es.zentevia.vehicles.VehiclesMain;
import es.zentevia.vehicles.enums.VehicleType;
import es.zentevia.vehicles.events.VehicleCollideEvent;
import es.zentevia.vehicles.events.VehicleExitEvent;
import es.zentevia.vehicles.interfaces.Vehicle;
import es.zentevia.vehicles.utils.EntityUtils;
import es.zentevia.vehicles.vehicletypes.SubmarineType;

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
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.EulerAngle;
import org.bukkit.util.Vector;

public class Submarine implements Vehicle
{	
	/**
	 * -1 means no task is running; dismounted and remove both check it and reset it, so the task
	 * is cancelled once.
	 */
	private int TaskID = -1; // this is the id of the submarine movement task
	private ArmorStand mainStand; // main armor stand, holds most values
	private ArrayList<ArmorStand> stands; // list containing all armorstands except mainstand
	private ArmorStand seatStand; // seat armor stand
	private ArmorStand movilityStand; // dummy movement stand
	/**
	 * Divides the sideways offsets in positionPart, so it must not be zero.
	 */
	private double initialZ; // initial z, used for loading
	/**
	 * These three maps are keyed by part stand and filled once in the constructor; rValues only
	 * gets stands whose name has more than four fields.
	 */
	private HashMap<ArmorStand, Vector> vectors = new HashMap<ArmorStand, Vector>();  // vector for each armor stand
	private HashMap<ArmorStand, Double> multiplys= new HashMap<ArmorStand, Double>(); // position multiply for each armor stand
	private HashMap<ArmorStand, Float> rValues= new HashMap<ArmorStand,Float>(); // rotation value for each armor stand
	private Player p; // player riding this vehicle
	private SubmarineType submarineT; // Submarine vehicle type
	private boolean isOnSubmarineCamera = false; // is Player on camera
	/**
	 * Starting at 5 makes the first camera tick send packets; after that the count goes 0..5, so
	 * packets go out every 6 ticks.
	 */
	private int cameraPacketCount = 5; // packet count for camera position
	private Object nmsCamera; // nms object for camera
	/**
	 * Grows by 0.1 per tick and wraps to 0 once it passes about 2π, so one helix turn takes about
	 * 63 ticks.
	 */
	private double currentHelixRotation = 0; // current helix rotation radians
	/**
	 * Picks between the two sets of banner offsets in positionPart.
	 */
	private boolean newRender;
	private VehiclesMain pl;
	private double currentFuel; // current fuel amount
	
	public Submarine(final ArmorStand mainS, final ArmorStand seat, ArmorStand movilityStand, final ArrayList<ArmorStand> standList, final Player passenger, final SubmarineType t)
	{
		this.pl = VehiclesMain.getPlugin();
		this.newRender = EntityUtils.newHandRender;
		EntityUtils.setBoundingBox(mainS, VehicleType.SUBMARINE.getBoundingBoxData());
		EntityUtils.setGravity(mainS, true);
		
		this.mainStand = mainS; // load main stand
		this.stands = standList; // load armor stand list except mainStand
		this.seatStand = seat; // load seat stand
		this.movilityStand = movilityStand; // load dummy stand
		// The main stand's custom name is a ";"-separated record; field 5 holds the Z divisor, and
		// a name with fewer fields makes the constructor throw.
		this.initialZ = Float.parseFloat(mainS.getCustomName().split(";")[5]); // fetch initial Z
		this.movilityStand.eject();
		this.p = passenger; // set passenger
		this.submarineT = t; // set submarine type
		
		// When fuel is disabled currentFuel stays 0.0, but every later fuel check is also guarded
		// by fuelEnabled, so the submarine still moves.
		if(pl.fuelEnabled)
			currentFuel = EntityUtils.getCurrentFuel(this.mainStand, submarineT);
	
		// we load each vector/multiply/rotationValue for every stand 
		for(final ArmorStand s : standList)
		{
			// Part names hold the position multiplier in field 2, an "x/y/z" offset in field 3 and
			// an optional yaw offset in field 4; commas become dots so comma-decimal values parse.
			String[] data = s.getCustomName().split(";");
			Vector v = vectorFromString(data[3]);
			vectors.put(s, v);
			multiplys.put(s, Double.parseDouble(data[2].replace(",", ".")));
			if(data.length > 4)
				rValues.put(s, Float.parseFloat(data[4].replace(",", ".")));
		}
		
		// These last only 20 and 60 ticks, but the task removes and re-adds them every tick, so
		// they never run out while riding.
		final PotionEffect waterBreathing = new PotionEffect(PotionEffectType.WATER_BREATHING, 20, 2);
		final PotionEffect nightVision = new PotionEffect(PotionEffectType.NIGHT_VISION, 60, 2);
		EntityUtils.setCustomPassengerList(seat);
		
		mainStand.setMaxHealth(submarineT.getMaxHealth());
		// Passing the current health through setHealth syncs the seat stand's health bar to the
		// hull.
		setHealth(mainStand.getHealth());
		// The same saved-UUID-or-entity-UUID key is rebuilt in dismounted to remove this entry, so
		// both places must agree.
		String savedUUID = EntityUtils.getSavedUUID(mainStand);
		if(savedUUID == null)
			savedUUID = mainStand.getUniqueId().toString();
		pl.damageMap.put(savedUUID, this);
		
		// we will run our entity updates every tick, perform collision checks and move mounted player , map vehicle & entity 
		TaskID = Bukkit.getServer().getScheduler().scheduleSyncRepeatingTask(VehiclesMain.getPlugin(), new Runnable()
		{
			// Forward speed scalars; they are always raised and lowered together and are
			// multiplied by the facing direction to get velocity.
			double addX = 0;
			double addZ = 0;
			double toAdd = submarineT.getAcelerationValue();
			// Updated only when the stand has moved at least addX horizontally since the last
			// update, which is what the collision check relies on.
			Location lastLoc = mainStand.getLocation().clone();
			int soundTicks = 0;
			int fuelTicks = 0;
			int timeUntilFuelMessage = 0;
			private final boolean soundEnabled = pl.soundsEnabled;
			
			@Override
			public void run()
			{
				// Any exception skips the rest of this tick only; the task keeps running on the
				// next tick.
				try{
				if(pl.fuelEnabled)
				{
					fuelTicks++;
					// Fuel drops once every 20 ticks and is clamped at 0. For example 1.5 with
					// waste 1 becomes 0.5, then -0.5, which is clamped to 0, so the later == 0
					// tests hold exactly.
					if(fuelTicks == 20)
					{
						fuelTicks = 0;
						if(currentFuel > 0)
							currentFuel -= t.getFuelWasteSpeed();
						if(currentFuel < 0)
							currentFuel = 0;
					}
				}
				
				// The rider checks come before any movement, so a vehicle that has just been left
				// is not moved on that tick.
				if(seat.getPassenger() == null) // if the passenger is not on the seat stand then we use the method for dismounting
				{ 
					dismounted();
					return;
				}
				if(!passenger.isOnline()) // if the passenger has disconnected we eject the seat stand and use the dismount method
				{ 
					seat.eject();
					dismounted();
					return;
				}
				
				// Counts up to 10; damage only applies when it reads 10 and then resets it, so at
				// most one hit lands per 10 ticks.
				if(lastDamageTicks < 10)
					lastDamageTicks++;
				
				Location currentLoc = mainStand.getLocation().clone();
				Location temp = currentLoc.clone();
				// temp takes lastLoc's height, so the distance below is horizontal only.
				temp.setY(lastLoc.getY());
				
				//check if there's a block in front of us
				if(lastLoc.distance(temp) < addX)
				{
					Block block = currentLoc.add(currentLoc.getDirection().normalize().multiply(VehicleType.SUBMARINE.getBoundingBoxData().getXWidth()+0.1)).getBlock();
					if(collide(block.getType(), mainStand.getLocation()))
					{
						VehicleCollideEvent event = new VehicleCollideEvent(getInstance());
						Bukkit.getPluginManager().callEvent(event);						
						addX = 0;
						addZ = 0;
					}
				}
				else
				{
					lastLoc = currentLoc;
				}
				
				// controls[0] is used directly as a yaw change, controls[1] as the forward/back
				// sign.
				float[] controls = EntityUtils.sidesFront(passenger);
				float turn = controls[0]; // yaw
				double forward = controls[1]; // 1 forward -1 back
				boolean spacePressed = EntityUtils.isSpacePressed(passenger);
				
				//Fuel processing
				if(pl.fuelEnabled)
				{
					if(currentFuel == 0) //if not fuel we override controls to avoid movement
					{
						if(forward != 0 || turn != 0 || spacePressed)
						{
							// The empty-tank message shows, then is held back for 20 ticks of
							// pressed controls; this counter only counts down while a control is
							// pressed.
							if(timeUntilFuelMessage == 0)
							{
								timeUntilFuelMessage = 20;
								p.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(pl.getLang().getValue("vehicle-fuel-empty")));
							}
							else
								timeUntilFuelMessage--;
						}
						spacePressed =false;
						forward=0;
						turn=0;
						// Resetting this every tick keeps soundTicks from passing 6, so the engine
						// sound stays silent while out of fuel.
						soundTicks = 0;
					}
					else if(pl.fuelBarEnabled) 
					{
						// show the fuel level every 20 ticks
						if(timeUntilFuelMessage == 0)
						{
							timeUntilFuelMessage = 20;
							// Example: fuel 37.5 of capacity 50 gives 75, shown as "75" by "#.##";
							// a full tank skips formatting and shows "100".
							double currentPercentage = currentFuel*100/submarineT.getFuelCapacity();
							if(pl.fuelBarType == 1)
							{
								String fuelPercentageFormatted = "100";
								if(currentFuel < submarineT.getFuelCapacity())
									fuelPercentageFormatted = new DecimalFormat("#.##").format(currentPercentage);
								p.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(pl.getLang().getValue("vehicle-fuel-bar").replace("<fuelPercentage>", fuelPercentageFormatted)));
							}
							else
							{
								String iconBar = pl.getLang().getValue("vehicle-fuel-iconBar-prefix");
								double iconSize = pl.iconFuelBarSize;
								// Truncates down. With a size of 10 at 75%, (int)7.5 is 7, giving
								// 7 filled icons and 3 empty ones.
								int filledIconsSize = (int) (iconSize * (currentPercentage/100));
								for(int i=0; i < iconSize; i++)
								{
									if(filledIconsSize > i)
										iconBar+=pl.getLang().getValue("vehicle-fuel-iconBar-icon");
									else
										iconBar+=pl.getLang().getValue("vehicle-fuel-iconBar-emptyIcon");
								}
								iconBar +=pl.getLang().getValue("vehicle-fuel-iconBar-suffix");
								p.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(iconBar));
							}
						}
						else
							timeUntilFuelMessage--;
					}
				}
				
				// By default the submarine sinks at no less than 0.1 per tick. A rotor speed of
				// 0.05 gives -0.05, which is raised in magnitude to -0.1, while 0.3 stays at -0.3.
				double finalRotorSpeed = -1 * submarineT.getRotorSpeedValue(); // helix
				if(finalRotorSpeed > -0.1)
					finalRotorSpeed = -0.1;
				
				Location standLoc = mainStand.getLocation();
				Material current = standLoc.getBlock().getType();
				// Leaving camera mode happens first, so the same space press can also make the
				// submarine rise on this tick.
				if(spacePressed && isOnSubmarineCamera)
					changeCamera();
				
				// Rising only works while the block at the main stand is one of the water-like
				// types.
				if(spacePressed && isValidWaterBlock(current))
					finalRotorSpeed = submarineT.getRotorSpeedValue();
				
				// In camera mode the vertical speed is almost zero, so the submarine holds its
				// depth.
				if(isOnSubmarineCamera)
					finalRotorSpeed = 0.0001;
				
				//move forward
				if(forward > 0 && isValidWaterBlock(current) && !isOnSubmarineCamera)
				{
					Vector direction = mainStand.getLocation().getDirection();
					double dirX = direction.getX();
					double dirZ = direction.getZ();
					
					// The cap is checked before the increment, so the last step can take a
					// component up to one toAdd past the max speed. With max 0.5, step 0.02 and
					// dirX 1, adding stops once addX reaches 0.5.
					if(dirX*addX >= t.getMaxSpeed() || (dirZ*addZ >= t.getMaxSpeed()) || dirX*addX <= -t.getMaxSpeed() || dirZ*addZ <= -t.getMaxSpeed()) //limit speed
					{}
					else 
					{
						addX+=toAdd;
						addZ+=toAdd;
					}
					Vector vel = new Vector(direction.getX()*addX, finalRotorSpeed, direction.getZ()*addZ);
					mainStand.setVelocity(vel);
				}
				else
				{
					// Coasting slows by 0.005 per tick, by 0.01 when reversing, and by a further
					// 0.01 out of water or in camera. For example, 0.1 out of water with no input
					// becomes 0.085. The speed is clamped at 0, so the submarine never moves
					// backward.
					Vector direction = mainStand.getLocation().getDirection();
					if(addX > 0)
					{
						addX-=0.005;
						if(forward < 0)
							addX -=0.005;
						if(!isValidWaterBlock(current) || isOnSubmarineCamera)
							addX-=0.01;
					}
					if(addX < 0)
						addX= 0;
					if(addZ > 0)
					{
						addZ-=0.005;
						if(forward < 0)
							addZ -=0.005;
						if(!isValidWaterBlock(current) || isOnSubmarineCamera)
							addZ-=0.01;
					}
					
					if(addZ < 0)
						addZ= 0;
					Vector vel = new Vector(direction.getX()*addX, finalRotorSpeed, direction.getZ()*addZ);
					mainStand.setVelocity(vel);
				}
				
				float newYaw = EntityUtils.getYaw(mainStand) - turn;
				EntityUtils.setYaw(mainStand, newYaw);
		
				// positionPart advances bladeIndex on every banner, so three banners processed in
				// the same list order each tick get 0, +2π/3 and +4π/3.
				for(ArmorStand stand: stands)
				{
					positionPart(stand);
				}
				
				// The seat follows 1.3 below the main stand with the new yaw, so the rider turns
				// with the hull.
				Location loc = mainStand.getLocation().clone().subtract(0, 1.3, 0);
				loc.setYaw(newYaw);
				EntityUtils.setLocation(seat, loc);
				
				if(soundEnabled)
				{
					soundTicks++;
					// soundTicks counts 1..7, so the ambient sound plays every 7 ticks.
					if(soundTicks > 6)
					{
						mainStand.getWorld().playSound(mainStand.getLocation(), Sound.BLOCK_WATER_AMBIENT, pl.submarineBaseVolume, 1);
						soundTicks = 0;
					}
				}
				
				if(isOnSubmarineCamera)
				{
					if(cameraPacketCount == 5)
					{
						cameraPacketCount = 0;
						EntityUtils.sendLocationPacket(nmsCamera, calculateCameraLocation(), passenger);
						EntityUtils.sendYawPacket(nmsCamera, mainStand.getLocation().getYaw(), passenger);
					}
					else
						cameraPacketCount++;
				}
				
				p.removePotionEffect(waterBreathing.getType());
				p.addPotionEffect(waterBreathing);
				p.removePotionEffect(nightVision.getType());
				p.addPotionEffect(nightVision);
				// Refilled every tick, together with the water breathing effect.
				p.setRemainingAir(p.getMaximumAir());
				if(pl.fuelEnabled && currentFuel == 0)
				{
				// without fuel the helix stays still
				}
				else
					currentHelixRotation+=0.1;
				if(currentHelixRotation > 6.28319)
					currentHelixRotation = 0;
				}
				catch(Exception exec){}
			}
		}, 0l, 0l);
	}
	/**
	 * Expects exactly three "/"-separated numbers; fewer parts or a non-number make it throw,
	 * which fails the constructor.
	 */
	private Vector vectorFromString(String s)
	{
		Vector v = new Vector();
		String[] splt = s.split("/");
		v.setX(Double.parseDouble(splt[0].replace(",", ".")));
		v.setY(Double.parseDouble(splt[1].replace(",", ".")));
		v.setZ(Double.parseDouble(splt[2].replace(",", ".")));
		return v;
	}
	/**
	 * Cycles 0, 1, 2 across banner calls and is kept between ticks, including the extra placement
	 * pass made in dismounted.
	 */
	private int bladeIndex = 0;
	
	// places a stand relative to the main stand; banners are the helix blades, each one offset by a third of a turn
	private void positionPart(ArmorStand s)
	{
		// Adding 90 here and another 90 in getDirection gives yaw + 180, so direction points
		// behind the main stand, while sideAxis points sideways at yaw + 90.
		Location partLoc = mainStand.getLocation().clone();
		partLoc.setYaw(partLoc.getYaw() + 90);
		Vector sideAxis = partLoc.getDirection().clone();
		Vector working = vectors.get(s).clone();
		double offsetZ = working.getZ();
		Vector direction = getDirection(partLoc.getYaw()+90, partLoc.getPitch());
		double bladeAngle = currentHelixRotation;
		Vector headPose = new Vector(0,0,0);
		if(s.getItemInHand().getType().toString().endsWith("_BANNER"))// banners form the rotating helix
		{
			if(newRender)
				working.setY(0.25);
			else
				working.setY(0.38);
			if(newRender)
			{
				working.setX((sideAxis.getX()*(0.02))/initialZ);
				working.setZ((sideAxis.getZ()*(0.02))/initialZ);
			}
			else
			{
				working.setX((sideAxis.getX()*(0.03))/initialZ);
				working.setZ((sideAxis.getZ()*(0.03))/initialZ);
			}
			partLoc.add(direction.multiply(1.05));
			if(bladeIndex == 0)
				bladeIndex++;
			else if(bladeIndex == 1)
			{
				bladeAngle += (2.0943951023931953);
				bladeIndex++;
			}
			else if(bladeIndex == 2)
			{
				bladeAngle += (4.1887902047863905);
				bladeIndex=0;
			}
		}
		else
		{
			// Other parts go multiplier blocks behind the main stand and are shifted sideways by
			// their stored Z over initialZ. With Z 0.5 and initialZ 1, the part moves 0.5 against
			// sideAxis, because working is subtracted below.
			partLoc.add(direction.multiply(multiplys.get(s)));
			working.setX((sideAxis.getX()*(offsetZ))/initialZ);
			working.setZ((sideAxis.getZ()*(offsetZ))/initialZ);
		}	
		
			
		if(s.getItemInHand().getType().toString().endsWith("_BANNER"))
			s.setRightArmPose(new EulerAngle(0, bladeAngle , 1.5708));
		
		Location loc = partLoc.subtract(working);
		float rotationOffset = 0;
		if(rValues.containsKey(s))
			rotationOffset += rValues.get(s);
		// The part keeps its own pitch; its yaw follows the hull plus any stored yaw offset.
		loc.setPitch(s.getLocation().getPitch());
		loc.setYaw(mainStand.getLocation().getYaw()+rotationOffset);
		s.teleport(loc.add(headPose));
	}
	
	/**
	 * Same convention as Bukkit's Location.getDirection: yaw 0 gives (0,0,1), yaw 90 gives
	 * (-1,0,0), and pitch 90 points straight down.
	 */
	private Vector getDirection(float yaw, float pitch)//Gets direction of yaw/pitch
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
	public ArmorStand getMainStand()
	{
		return mainStand;
	}
	
	/**
	 * Runs only above the world's minimum Y and outside water. It steps down one block at a time
	 * and places the stand on top of the first solid block or inside the first water block; if it
	 * finds neither, the stand stays where it is. dismounted calls it before turning gravity off.
	 */
	private void teleportToNearestBlock()
	{
		int worldMinY = EntityUtils.getWorldMinY(mainStand.getWorld());
		//Search downwards for the first solid or water block
		if(mainStand.getLocation().getY() > worldMinY)
		{
			if(!isValidWaterBlock(mainStand.getLocation().getBlock().getType()))
			{
				double currY = mainStand.getLocation().getY();
				while(currY > worldMinY)
				{
					Location probe = mainStand.getLocation().clone();
					probe.setY(currY);
					if(probe.getBlock().getType().isSolid() || isValidWaterBlock(probe.getBlock().getType()))
					{
						//we found the first solid or water block, place the main stand on top of or inside it
						if(probe.getBlock().getType().isSolid())
							probe.setY(probe.getBlock().getY() +1);
						else
							probe.setY(probe.getBlock().getY());
						mainStand.teleport(probe);
						EntityUtils.setLocation(mainStand, probe);
						return;
					}
					currY--;
				}
			}
		}
	}
	
	/**
	 * Seagrass and kelp count as water, so the submarine can move and rise through them.
	 */
	public boolean isValidWaterBlock(Material type)
	{
		if(type == Material.WATER || type == Material.SEAGRASS || type == Material.TALL_SEAGRASS || type == Material.KELP_PLANT || type == Material.KELP)
			return true;
		else
			return false;
	}
	@Override
	public void dismounted()
	{
		// A cancelled exit reseats a living, online rider and returns early, so the task keeps
		// running.
		VehicleExitEvent event = new VehicleExitEvent(p, this);
		Bukkit.getPluginManager().callEvent(event);
		if(p.isOnline() && event.isCancelled() && !isDead)
		{
			seatStand.setPassenger(p);
			return;
		}
		
		// Cleanup order: drop the rider mapping, lower the hull and stop the task, drop the damage
		// entry, leave the camera, freeze the stands, place the parts at the final spot, eject the
		// rider and store the fuel.
		if(pl.playerVehicles.containsKey(p))
			pl.playerVehicles.remove(p);
		
		if(TaskID != -1) // stop task
		{
			teleportToNearestBlock();
			Bukkit.getScheduler().cancelTask(TaskID);
			TaskID = -1;
		}
		
		String savedUUID = EntityUtils.getSavedUUID(mainStand);
		if(savedUUID == null)
			savedUUID = mainStand.getUniqueId().toString();
		
		if(pl.damageMap.containsKey(savedUUID))
			pl.damageMap.remove(savedUUID);
		
		if(isOnSubmarineCamera)
			changeCamera();
		
		if(movilityStand != null)
			EntityUtils.setGravity(movilityStand, false);
		
		try {
			if(mainStand != null)
			{
				EntityUtils.setGravity(mainStand, false);
				
				//Place every stand relative to the main stand
				for(ArmorStand s: stands)
				{
					positionPart(s);
				}
				
				//Eject the player and move the seat back under the main stand
				seatStand.eject();
				Location loc = mainStand.getLocation().clone().subtract(0, 1.3, 0);
				EntityUtils.setLocation(seatStand, loc);
				
				// Storing fuel on the main stand lets the constructor read it back with
				// getCurrentFuel when the submarine is mounted again.
				EntityUtils.setCurrentFuel(mainStand, currentFuel);
			}
		} catch (Exception e3) {  }
		
		if(p.isOnline())
		{
			p.removePotionEffect(PotionEffectType.NIGHT_VISION);
			p.removePotionEffect(PotionEffectType.WATER_BREATHING);
		}
		// && binds tighter than ||. Removal needs an online, living rider, and either the
		// submarine remove-on-dismount setting without the override permission, or an event that
		// requested removal.
		if(p.isOnline() && !isDead && (pl.removeOnDismountMap.get(VehicleType.SUBMARINE) && !p.hasPermission("Submarines.overrideRemoveOnDismount") || event.removeOnDismountSet())) // if we were asked to remove the vehicle after dismounting we do
		{
			try{
			String[] arr = mainStand.getCustomName().split(";");
			// Field 2 of the main stand's name must match the rider's UUID, unless the rider holds
			// the override-owner permission; only then is the submarine removed and returned as an
			// item.
			if(p.getUniqueId().toString().equals(arr[2]) || p.hasPermission("Submarines.overrideOwner"))
			{
				// Health is read before remove; fuel is read back from the main stand, where it
				// was just stored.
				double health = mainStand.getHealth();
				remove();
				if(pl.vehicleHealthEnabled || pl.fuelEnabled)
					VehicleType.SUBMARINE.getVehicleManager().giveItem(p, submarineT.getName(), health, EntityUtils.getCurrentFuel(mainStand, submarineT));
				else
					VehicleType.SUBMARINE.getVehicleManager().giveItem(p, submarineT.getName());
			}
			}catch(Exception e9){}
		}
	}

	@Override
	public void remove() // removes every armor stand
	{
		for(ArmorStand stand: stands)
		{
			stand.remove();
		}
		seatStand.remove();
		mainStand.remove();
		if(TaskID != -1) // stop task
		{
			Bukkit.getScheduler().cancelTask(TaskID);
			TaskID = -1;
		}
	}
	
	/**
	 * Occluding blocks, plain or stained glass and redstone blocks stop the submarine.
	 */
	private boolean collide(Material mat, Location from)
	{
		if(mat.isOccluding())
			return true;
		else if(mat == Material.GLASS || mat.toString().endsWith("_STAINED_GLASS") || mat == Material.REDSTONE_BLOCK)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Entering spawns a client-side camera entity one block ahead of the hull, sends its position
	 * and yaw, makes it invisible on the next tick and points the rider's view at it. Leaving
	 * restores the player's own view and removes the entity.
	 */
	public void changeCamera()
	{
		if(isOnSubmarineCamera)
		{
			isOnSubmarineCamera = false;
			EntityUtils.setCamera(p, EntityUtils.getNMSPlayer(p));
			EntityUtils.sendRemovePacket(p, nmsCamera);
		}
		else
		{
			isOnSubmarineCamera = true;
			// Reset so the next tick sends a fresh position instead of waiting up to 6 ticks.
			cameraPacketCount = 5;
			nmsCamera = EntityUtils.sendCameraEntity(p, calculateCameraLocation());
			EntityUtils.sendLocationPacket(nmsCamera, calculateCameraLocation(), p);
			EntityUtils.sendYawPacket(nmsCamera, mainStand.getLocation().getYaw(), p);

			Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(VehiclesMain.getPlugin(), new Runnable() {
			    @Override
			    public void run() {
			    	EntityUtils.setEntityInvisible(nmsCamera,p); // hide the camera entity in a scheduled task
			    }
			}
			, 0L);
			
			EntityUtils.setCamera(p, nmsCamera);
		}
	}
	
	public boolean isOnSubmarineCamera()
	{
		return isOnSubmarineCamera;
	}
	
	/**
	 * The camera sits one block ahead along the main stand's facing, pitch included.
	 */
	private Location calculateCameraLocation()
	{
		Location cameraLoc = (mainStand.getLocation().clone());
		return cameraLoc.add(cameraLoc.getDirection().multiply(1));
	}
	private int lastDamageTicks = 0;
	
	@Override
	public void damage(double amount)
	{
		// Hits that arrive before the 10-tick counter refills are dropped. With health 30, a hit
		// of 10 leaves 20 and a hit of 30 or more destroys the submarine.
		if(lastDamageTicks == 10) // we dont allow high FIRE RATE!
		{
			lastDamageTicks = 0;
			double currentH = mainStand.getHealth();
			if(currentH - amount <= 0)
				die();
			else
				setHealth(currentH - amount);
		}
	}

	@Override
	public void setHealth(double health) 
	{
		// The hull never goes below 1. The seat shows the hull's fraction of max health on a 20
		// scale, so 15 of 30 gives 10.
		if(health <= 0)
			die();
		else
		{
			if(health < 1)
				mainStand.setHealth(1);
			else
				mainStand.setHealth(health);
			
			double h = health / (submarineT.getMaxHealth());
			seatStand.setHealth(20*h);
			if(h < 1)
				h = 1;
		}
	}
	
	/**
	 * Once set, a cancelled exit no longer reseats the rider, and the submarine is not given back
	 * as an item.
	 */
	private boolean isDead = false;

	/**
	 * isDead is set before dismounted so the exit cannot be cancelled; remove then deletes the
	 * stands.
	 */
	private void die()
	{
		isDead = true;
		Location loc = mainStand.getLocation().clone();
		loc.getWorld().spawnParticle(Particle.EXPLOSION_HUGE, loc, 1);
		p.sendMessage(pl.getLang().getValue("submarine-destroyed"));
		if(pl.soundsEnabled)
		{
			loc.getWorld().playSound(loc, Sound.ENTITY_GENERIC_EXPLODE, pl.submarineExplodeVolume,1);
		}
		if(pl.playerVehicles.containsKey(p))
			pl.playerVehicles.remove(p);
		dismounted();
		remove();
	}
	@Override
	public VehicleType getType()
	{
		return VehicleType.SUBMARINE;
	}
	/**
	 * Right click only enters camera mode; pressing space while moving leaves it.
	 */
	@Override
	public void onDriverRightClick()
	{
		if(!isOnSubmarineCamera())
			changeCamera();
	}
	@Override
	public void setFuel(double amount)
	{
		currentFuel = amount;
	}
	@Override
	public double getFuel()
	{
		return currentFuel;
	}
	@Override
	public void onDriverLeftClick()
	{
		
	}
	@Override
	public long getInteractBlockingTime()
	{
		return 20;
	}
	public Vehicle getInstance() {
		return this;
	}
	/**
	 * Always a new list holding the single rider.
	 */
	@Override
	public List<Player> getRidingPlayers() {
		List<Player> players = new ArrayList<Player>();
		players.add(p);
		return players;
	}
}
