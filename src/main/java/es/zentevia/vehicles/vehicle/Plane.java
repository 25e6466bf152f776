/*
 * Runs a rideable plane made of armor stands. The main stand is moved by its velocity, and the
 * seats and part stands are placed around it again on every run. The constructor reads the part
 * layout from each stand's ';'-separated custom name, registers the plane in the plugin's damage
 * map and schedules a repeating task. Each run burns fuel, reads the driver's input, changes
 * speed, height and yaw, then moves the parts and seats. dismounted() lands the plane, cancels the
 * task and saves the fuel, and it may turn the plane back into an item. damage() accepts a hit
 * only once every 10 runs, and right-clicking drops a TNT bomb or opens the storage.
 */
package es.zentevia.vehicles.vehicle;

import es.zentevia.vehicles.VehiclesMain;
import es.zentevia.vehicles.beans.StorageVehicle;
import es.zentevia.vehicles.enums.VehicleType;
import es.zentevia.vehicles.events.VehicleCollideEvent;
import es.zentevia.vehicles.events.VehicleExitEvent;
import es.zentevia.vehicles.interfaces.Vehicle;
import es.zentevia.vehicles.utils.CustomHeadCreator;
import es.zentevia.vehicles.utils.EntityUtils;
import es.zentevia.vehicles.vehicletypes.PlaneType;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class Plane extends StorageVehicle implements Vehicle {
	
	/**
	 * -1 means no repeating task is scheduled. dismounted() and remove() reset it after
	 * cancelling, so the second of them does not cancel the same task again.
	 */
	private int TaskID = -1;
	
	private ArmorStand mainStand;
	/**
	 * Part stands that positionPart moves on every run. Each one has entries in vectors and
	 * multiplys read from its name.
	 */
	private ArrayList<ArmorStand> stands;
	private ArmorStand seatStand;
	/**
	 * Ejected in the constructor and given no gravity on dismount; the flight loop does not move
	 * it.
	 */
	private ArmorStand movilityStand;
	/*
	 * Second passenger seat stand
	 */
	private ArmorStand secondSeatStand;
	/**
	 * Initial Z axis
	 */
	private double initialZ;
	
	/*
	 * Map con stand:vector desde el que se tiene que colocar
	 */
	private HashMap<ArmorStand, Vector> vectors = new HashMap<>();
	/*
	 * Map con stand:multiplos para colocar el stand en esa posicion
	 */
	private HashMap<ArmorStand, Double> multiplys = new HashMap<>();
	/*
	 * Para guardar el valor R para cada stand, a excepcion del mainStand
	 */
	private HashMap<ArmorStand, Float> rValues = new HashMap<>();
	private Player p;
	private PlaneType planeT;
	
	
	/**
	 * Parts with a player-head helmet whose stored offset Y is exactly 0.7. After 40 airborne
	 * runs, wheelsOn turns false and positionPart gives these parts a zero offset.
	 */
	private ArrayList<ArmorStand> wheels = new ArrayList<>();
	private boolean wheelsOn = true;
	
	/**
	 * Counts consecutive runs off the ground and is capped at 40. Landing resets it at once.
	 */
	private int airTicks = 0;
	
	private VehiclesMain pl;

	/**
	 * Instantiates a new plane.
	 */
	public Plane(ArmorStand mainStand, ArmorStand seat, ArmorStand movilityStand, ArrayList<ArmorStand> standList, 
			Player passenger, PlaneType t) {
		
		super(mainStand);
		pl = VehiclesMain.getPlugin();
		// Climbing stops once the main stand is above this height, which is the world's maximum Y
		// plus 5.
		maxY = EntityUtils.getWorldMaxY(mainStand.getWorld()) + 5;
		EntityUtils.setBoundingBox(mainStand, VehicleType.PLANE.getBoundingBoxData());
		// Gravity stays on while flying so the velocity set each run acts on a falling body.
		// dismounted() turns it off again.
		EntityUtils.setGravity(mainStand, true);
		this.mainStand = mainStand;
		this.stands = standList;
		this.seatStand = seat;
		this.movilityStand = movilityStand;
		// Field [5] of the main stand's ';'-separated name is the reference Z. positionPart
		// divides by it, so a zero there gives non-finite offsets rather than an exception.
		initialZ = Float.parseFloat(mainStand.getCustomName().split(";")[5]);
			// Nombre de cada stand:
			// [2] = multiplos direccion
			// [3] = vector position
			// [4] = R value o "SecondSeat"
		this.movilityStand.eject();
		this.p = passenger;
		this.planeT = t;
		
		// When fuel is disabled, currentFuel stays 0, but every fuel check in the loop also needs
		// fuelEnabled, so the plane still moves.
		if(pl.fuelEnabled)
			currentFuel = EntityUtils.getCurrentFuel(this.mainStand, planeT);
		
		for(ArmorStand stand : standList) {
			String[] ss = stand.getCustomName().split(";");
			Vector vector = vectorFromString(ss[3]);
			vectors.put(stand, vector);
			// Exact double comparison: a name field of "0.7" or "0,7" parses to the same double as
			// the literal.
			if(stand.getHelmet().getType() == Material.PLAYER_HEAD && vector.getY() == 0.7)
				wheels.add(stand);
			// Decimal commas become points, so "1,5" and "1.5" both give 1.5.
			multiplys.put(stand, Double.parseDouble(ss[2].replace(",", ".")));
			// A stand tagged "SecondSeat" stays in standList. It is moved by positionPart and then
			// placed behind the driver's seat in the same run.
			if(ss.length > 4) {
				if(!ss[4].equals("SecondSeat")) {
					rValues.put(stand, Float.parseFloat(ss[4].replace(",", ".")));
				}else{
					secondSeatStand = stand;
				}
			}
		}
		this.mainStand.setMaxHealth(planeT.getMaxHealth());
		// Passing the stand's current health through setHealth also sets the seats' health bars to
		// match.
		this.setHealth(this.mainStand.getHealth());
		
		// dismounted() builds this same key (saved UUID first, else the entity UUID) to unregister
		// the plane.
		String mainStandId = EntityUtils.getSavedUUID(this.mainStand);
		
		if(mainStandId == null){
			mainStandId = this.mainStand.getUniqueId().toString();
		}
		
		pl.damageMap.put(mainStandId, this);
		
		TaskID = Bukkit.getServer().getScheduler().scheduleSyncRepeatingTask(VehiclesMain.getPlugin(), new Runnable(){
			
			// addX and addZ are speed factors multiplied by the facing direction's x and z. They
			// start at 0 and change together, so they stay equal. lastLoc is the point that the
			// collision test measures from.
			double addX = 0, addZ = 0, toAdd = t.getAcelerationValue();
			Location lastLoc = mainStand.getLocation().clone();
			
			int soundTicks = 0, fuelTicks = 0, timeUntilFuelMessage = 0;
			
			private final boolean soundEnabled = pl.soundsEnabled;
			
			public void run(){
				try {
					if(pl.fuelEnabled){
						fuelTicks++;
						// Fuel drops every 20 runs and never goes below zero. For example, 1.0
						// with a waste speed of 0.3 becomes 0.7, 0.4, 0.1 and then 0.
						if(fuelTicks == 20){
							fuelTicks = 0;
							if(currentFuel > 0)
								currentFuel = currentFuel - t.getFuelWasteSpeed();
							
							if(currentFuel < 0)
								currentFuel = 0;
						}
					}
					
					// These checks come before any movement, so an empty seat or an offline driver
					// ends the flight in this run.
					if(seat.getPassenger() == null){
						dismounted();
						return;
					}
					
					if(!passenger.isOnline()){
						seat.eject();
						dismounted();
						return;
					}
					
					// Counts up to 10 and stays there. damage() acts only at exactly 10 and then
					// resets it.
					if(lastDamageTicks<10)
						lastDamageTicks++;
					
					if(mainStand.isOnGround()){
						airTicks = 0;
						wheelsOn = true;
					}else{
						airTicks++;
						if(airTicks>39) {
							airTicks = 40;
							wheelsOn = false;
						}
					}
					
					
					// sides[0] is the steering input and sides[1] is the forward or back input.
					float[] sides = EntityUtils.sidesFront(passenger);
					float turn = sides[0];
					double forward = sides[1];
					
					// Logica Movimiento
					
					Location beforePlane = mainStand.getLocation().clone();
					
					Location lastHorizontal = beforePlane.clone();
					lastHorizontal.setY(lastLoc.getY());
					
					// If the plane has moved less horizontally since lastLoc than its speed
					// factor, it probes the block one hitbox width plus 0.15 ahead. A hit fires
					// the collide event and stops the plane. Otherwise lastLoc moves up to the
					// current spot.
					if(lastLoc.distance(lastHorizontal) < addX){
						Block b = beforePlane.add(beforePlane.getDirection().normalize().multiply(
								VehicleType.PLANE.getBoundingBoxData().getXWidth()+0.15)).getBlock();
						if(collide(b.getType(), mainStand.getLocation())){
							VehicleCollideEvent vce = new VehicleCollideEvent(getInstance());
							Bukkit.getPluginManager().callEvent(vce);
							
							addX = 0;
							addZ = 0;
						}
					}else{
						lastLoc = beforePlane;
					}
					
					
					// MENSAJE GASOLINA
					if(pl.fuelEnabled) {
						// With an empty tank, input is zeroed so the plane only slows and sinks.
						// While keys are pressed, the warning is sent, then the counter runs 20 to
						// 0, so it repeats every 21 runs. The fuel bar shares the same counter.
						if(currentFuel == 0) {
							if(forward!=0 || turn!=0) { // Cada 20 ticks dar un mensaje si quiere conducir
								if(timeUntilFuelMessage == 0) {
									timeUntilFuelMessage = 20;
									p.spigot().sendMessage(ChatMessageType.ACTION_BAR, 
											new TextComponent(pl.getLang().getValue("vehicle-fuel-empty")));
								}else {
									timeUntilFuelMessage--;
								}
							}
							forward = 0;
							turn = 0;
							soundTicks = 0;
						}else {
							if(pl.fuelBarEnabled) {
								if(timeUntilFuelMessage == 0) {
									timeUntilFuelMessage = 20;
									// For example, 30 of 40 fuel gives 75. Bar type 1 shows a
									// fixed "100" when full, and otherwise formats with "#.##", so
									// 33.333 becomes "33.33".
									double fuelPercentage = (currentFuel * 100) / planeT.getFuelCapacity();
									String message;
									if(pl.fuelBarType == 1) {
										
										message = "100";
										if(currentFuel < planeT.getFuelCapacity()) {
											DecimalFormat df = new DecimalFormat("#.##");
											message = df.format(fuelPercentage);
										}
										
										
										p.spigot().sendMessage(ChatMessageType.ACTION_BAR, 
												new TextComponent(pl.getLang().getValue("vehicle-fuel-bar").replace("<fuelPercentage>", message)));
									}else {
										message = pl.getLang().getValue("vehicle-fuel-iconBar-prefix");
										int iconBarSize = pl.iconFuelBarSize;
										// The count is truncated: a bar of 10 at 75% gives (int)
										// 7.5 = 7 filled icons and 3 empty ones.
										int filledIcons = (int) (iconBarSize * (fuelPercentage / 100));
										for(int i = 0; i < iconBarSize; i++) {
											if(filledIcons>i) {
												message += pl.getLang().getValue("vehicle-fuel-iconBar-icon");
											}else {
												message += pl.getLang().getValue("vehicle-fuel-iconBar-emptyIcon");
											}
										}
										message += pl.getLang().getValue("vehicle-fuel-iconBar-suffix");
										
										p.spigot().sendMessage(ChatMessageType.ACTION_BAR, 
												new TextComponent(message));
									}
								}else {
									timeUntilFuelMessage--;
								}
							}
						}
					}
					
					// Velocidad vertical segun el pitch del jugador
					double velocityY = 0.0;
					// Below take-off speed the plane sinks at 0.2. Above it, looking down descends
					// and looking up climbs, with 0.5 at 90 degrees. For example, a pitch of -45
					// gives +0.25, and a pitch of 0 holds height.
					if(addX > t.getTakeOffSpeed()){
						if(passenger.isOnline()) {
							float pitch = passenger.getLocation().getPitch();
							if(pitch>0){
								velocityY = -( (pitch / 90) * 0.5 );
							}else if(pitch<0){
								velocityY = -pitch / 90 * 0.5;
								if(mainStand.getLocation().getY() > maxY)
									velocityY = 0;
							}
						}
					}else {
						velocityY = -0.2;
					}
					
					if(forward > 0){
						Vector v = mainStand.getLocation().getDirection();
						double dirX = v.getX(), dirZ = v.getZ();
						// Speed grows by toAdd per run only while both signed velocity components
						// stay within plus or minus maxSpeed. The velocity is the facing direction
						// scaled by the speed factors.
						if((dirX*addX) < t.getMaxSpeed() && 
								((dirZ)*addZ) < t.getMaxSpeed() &&
										((dirX*addX) > -t.getMaxSpeed()) && 
										((dirZ*addZ) > -t.getMaxSpeed())) {
							addX += toAdd;
							addZ += toAdd;
						}
						mainStand.setVelocity(new Vector(v.getX()*addX, velocityY, v.getZ()*addZ));
					}else{
						Vector v = mainStand.getLocation().getDirection();
						// Coasting slows by 0.005 per run and braking (forward < 0) by 0.01. Both
						// speeds are clamped at zero.
						if(addX > 0){
							addX -= 0.005;
							if(forward < 0){
								addX -= 0.005;
							}
						}
						if(addX < 0){
							addX = 0;
						}
						if(addZ > 0){
							addZ -= 0.005;
							if(forward < 0){
								addZ -= 0.005;
							}
						}
						if(addZ < 0){
							addZ = 0;
						}
						
						mainStand.setVelocity(new Vector(v.getX()*addX, velocityY, v.getZ()*addZ));
					}
					
					// Steering input is subtracted straight from the yaw, so it turns by
					// turn degrees per run.
					float newYaw = EntityUtils.getYaw(mainStand) - turn;

					
					EntityUtils.setYaw(mainStand, newYaw);
					// The seats take the new yaw so riders face the plane's heading.
					EntityUtils.setYaw(seat, EntityUtils.getYaw(mainStand));
					if(secondSeatStand != null)
						EntityUtils.setYaw(secondSeatStand, EntityUtils.getYaw(mainStand));
					
					// Parts are placed after the yaw update so they follow this run's heading.
					for(ArmorStand stand : standList){
						positionPart(stand);
					}
					// Desmontar jugador - parar sonidos o eliminar cosas es en el dismount no en runnable
					
					EntityUtils.setLocation(seat, mainStand.getLocation().clone().subtract(0,1.25,0));
					
					Location secondSeatLoc = mainStand.getLocation().clone().subtract(0,1.35,0);
					if(secondSeatStand != null)
						EntityUtils.setLocation(secondSeatStand, 
							secondSeatLoc.subtract(mainStand.getLocation().getDirection().multiply(0.6)));
					
					
					if(soundEnabled){
						soundTicks++;
						// The engine sound plays every 7th run. An empty tank resets soundTicks
						// each run, which keeps it silent.
						if(soundTicks>6) {
							mainStand.getWorld().playSound(mainStand.getLocation(), Sound.ENTITY_WOLF_SHAKE, pl.planeEngineVolume, 5F);
							soundTicks = 0;
						}
					}
					
				} catch (Exception e) {
					// An exception ends only this run; the task stays scheduled.
					return;
				}
			}
		}, 0l, 0l);
	}
	
	/**
	 * Gets the second seat stand.
	 *
	 * @return the second seat stand
	 */
	public ArmorStand getSecondSeatStand(){
		return secondSeatStand;
	}
	
	/**
	 * Vector from string.
	 *
	 * @param s the s
	 * @return the vector
	 */
	private Vector vectorFromString(String s){
		// Parses "x/y/z" with either decimal sign, so "0,5/0.7/-1" gives (0.5, 0.7, -1). Fewer
		// than three parts throws.
		Vector v = new Vector();
		String[] ss = s.split("/");
		v.setX(Double.parseDouble(ss[0].replace(",", ".")));
		v.setY(Double.parseDouble(ss[1].replace(",", ".")));
		v.setZ(Double.parseDouble(ss[2].replace(",", ".")));
		return v;
	}
	
	/**
	 * Position main stand.
	 *
	 * @param orbitStand the orbit stand
	 */
	private void positionPart(ArmorStand orbitStand){
		Location loc = mainStand.getLocation().clone();
		// Turning the yaw by -90 makes direction the plane's sideways axis. Adding 90 back in
		// getDirection moves loc along the heading by the part's multiplier.
		loc.setYaw(loc.getYaw() - 90f);
		
		Vector direction = loc.getDirection().clone();
		
		Vector orbitVector = vectors.get(orbitStand).clone();
		double offsetZ = orbitVector.getZ();
		loc.add(getDirection(loc.getYaw() + 90, loc.getPitch()).multiply(multiplys.get(orbitStand)));
		
		// The sideways offset is the stored Z divided by initialZ. For example, a stored Z of 1
		// with initialZ 2 gives half a unit sideways, while the stored Y is kept as the vertical
		// drop.
		orbitVector.setX(direction.getX() * offsetZ / initialZ);
		orbitVector.setZ(direction.getZ() * offsetZ / initialZ);
		
		
		float extraYaw = 0;
		if(rValues.containsKey(orbitStand)){
			extraYaw += rValues.get(orbitStand);
		}
		
		
		if(!wheelsOn && wheels.contains(orbitStand)){
			orbitVector.setX(0);
			orbitVector.setY(0);
			orbitVector.setZ(0);
		}
		
		// The part keeps its own pitch, and its yaw is the plane's yaw plus its R value, if it has
		// one.
		loc.setPitch(orbitStand.getLocation().getPitch());
		loc.setYaw(mainStand.getLocation().getYaw() + extraYaw);
		
		orbitStand.teleport(loc.subtract(orbitVector));
	}
	
	/**
	 * Gets the direction.
	 *
	 * @param yaw the yaw
	 * @param pitch the pitch
	 * @return the direction
	 */
	private Vector getDirection(float yaw, float pitch) {
        // Uses the same yaw and pitch convention as Location.getDirection: yaw 0 gives (0,0,1) and
        // yaw 90 gives about (-1,0,0).
        Vector vector = new Vector();
 
        double rotX = yaw;
        double rotY = pitch;
 
        vector.setY(-Math.sin(Math.toRadians(rotY)));
        double xz = Math.cos(Math.toRadians(rotY));
 
        vector.setX(-xz * Math.sin(Math.toRadians(rotX)));
        vector.setZ(xz * Math.cos(Math.toRadians(rotX)));
 
        return vector;
    }
	
	/**
	 * Gets the main stand.
	 *
	 * @return the main stand
	 */
	@Override
	public ArmorStand getMainStand(){
        return mainStand;
    }
	
	private int maxY;
	
	private double currentFuel;
	
	private void teleportToNearestBlock(){
		// Scans down one block at a time from the current Y and puts the stand on top of the first
		// solid block. For example, at Y 80.4 with a solid block at 64, it teleports to Y 65. It
		// does nothing if the stand is grounded or at or below the world's minimum Y.
		int minY = EntityUtils.getWorldMinY(mainStand.getWorld());
		if(mainStand.isOnGround() || mainStand.getLocation().getY() <= minY)
			return;
		
		double mainStandY = mainStand.getLocation().getY();
		while(mainStandY > minY){
			Location current = mainStand.getLocation().clone();
			current.setY(mainStandY);
			if(current.getBlock().getType().isSolid()){
				current.setY(current.getBlock().getY() + 1);
				mainStand.teleport(current);
				
				EntityUtils.setLocation(mainStand, current);
				
				break;
			}
			
			mainStandY--;
		}
	}
	
	/**
	 * Dismounted.
	 */
	@Override
	public void dismounted(){
		// If the exit event is cancelled, the plane is not destroyed and the driver is online, the
		// driver is re-seated and nothing else runs.
		VehicleExitEvent exitEvent = new VehicleExitEvent(p, this);
		Bukkit.getPluginManager().callEvent(exitEvent);
		if(p.isOnline() && exitEvent.isCancelled() && !isDead){
			seatStand.setPassenger(p);
			return;
		}
		
		if(pl.playerVehicles.containsKey(p))
			pl.playerVehicles.remove(p);
		if(TaskID != -1) {
			// The plane is landed before the task stops, so the resting spot is final before the
			// parts are placed below.
			teleportToNearestBlock();
			Bukkit.getScheduler().cancelTask(TaskID);
			TaskID = -1;
		}
		
		super.closeStorage(false);
		String mainStandUUID = EntityUtils.getSavedUUID(mainStand);
		
		if(mainStandUUID == null)
			mainStandUUID = mainStand.getUniqueId().toString();
		
		if(pl.damageMap.containsKey(mainStandUUID))
			pl.damageMap.remove(mainStandUUID);
		
		if(movilityStand != null)
			EntityUtils.setGravity(movilityStand, false);
		try {
			if(mainStand != null) {
				EntityUtils.setGravity(mainStand, false);
				for(ArmorStand stand : stands){
					positionPart(stand);
				}
				
				seatStand.eject();
				if(secondSeatStand != null)
					secondSeatStand.eject();
				EntityUtils.setLocation(seatStand, mainStand.getLocation().clone().subtract(0,1.25,0));
				
				Location secondSeatLoc = mainStand.getLocation().clone().subtract(0,1.35,0);
				if(secondSeatStand != null)
					EntityUtils.setLocation(secondSeatStand, 
						secondSeatLoc.subtract(mainStand.getLocation().getDirection().multiply(0.6)));
				
				
				EntityUtils.setCurrentFuel(mainStand, currentFuel);
			}
		}catch(Exception ex) {
			
		}
		
		// Removal on dismount needs the config (without the override permission) or the event's
		// flag. It also needs the driver to match field [2] of the main stand's name or hold the
		// owner override. The item then carries the health and fuel when either feature is
		// enabled, along with the storage contents.
		if(p.isOnline() && !isDead && ((pl.removeOnDismountMap.get(VehicleType.PLANE) 
		&& !p.hasPermission("Planes.overrideRemoveOnDismount")) || exitEvent.removeOnDismountSet())) {
			try {
				String[] ss = mainStand.getCustomName().split(";");
				if(p.getUniqueId().toString().equals(ss[2]) || p.hasPermission("Planes.overrideOwner")) {
					// The health is read before remove() is called.
					double health = mainStand.getHealth();
					remove();
					if(pl.vehicleHealthEnabled || pl.fuelEnabled)
						VehicleType.PLANE.getVehicleManager().giveItem(p, planeT.getName(), 
								health, EntityUtils.getCurrentFuel(mainStand, planeT), 
								super.getInventory().getContents());
					else
						VehicleType.PLANE.getVehicleManager().giveItem(p, planeT.getName(), 
								super.getInventory().getContents());
				}
			}catch(Exception e) {
				
			}
		}
	}
	
	/**
	 * Removes the plane.
	 */
	@Override
	public void remove(){
		// Removes every stand and stops the task. The TaskID check skips a task that dismounted()
		// has already cancelled.
		for(ArmorStand stand : stands){
			stand.remove();
		}
		seatStand.remove();
		mainStand.remove();
		if(secondSeatStand != null)
			secondSeatStand.remove();
		if(TaskID != -1) {
			Bukkit.getScheduler().cancelTask(TaskID);
			TaskID = -1;
		}
	}
	
	private boolean collide(Material type, Location mainStandLoc) {
		// A block counts as a collision only when the plane is airborne or its Y fraction is below
		// 0.5. For example, Y 64.3 is tested, but a grounded plane at Y 64.7 is not. The block
		// must also be occluding, glass, stained glass or a redstone block.
		if(Math.abs(mainStandLoc.getY() - Math.floor(mainStandLoc.getY())) < 0.5 || !mainStand.isOnGround()) {
			if(type.isOccluding()) {
				return true;
			}else if(type==Material.GLASS || type.toString().endsWith("_STAINED_GLASS") || type==Material.REDSTONE_BLOCK) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Built once and shared by every bomb stand.
	 */
	private static final ItemStack bombHead = CustomHeadCreator.createItemStack(
			"http://textures.minecraft.net/texture/2fc8aac772da1879729f51c851031fe318fe53fcd41cbbcab4ee45c79ed4ae");

	/**
	 * Spawns an invisible, invulnerable stand with the bomb head one block below the driver. Each
	 * run it drops by 1.3, with smoke every 3rd run. It explodes when the block above its base is
	 * solid or its Y goes below 0.
	 */
	public void dropBomb(){
		Location pLoc = p.getLocation().clone();
		if(pl.soundsEnabled)
			pLoc.getWorld().playSound(pLoc, Sound.BLOCK_PISTON_EXTEND, pl.planeBombDropVolume, 1.0f);
		pLoc.setYaw(0);
		Location bombLoc = pLoc.subtract(0,1,0);
		ArmorStand bombStand = (ArmorStand)bombLoc.getWorld().spawnEntity(bombLoc, EntityType.ARMOR_STAND);
		bombStand.setCustomName("$BOMB$");
		bombStand.setGravity(false);
		bombStand.setVisible(false);
		bombStand.setInvulnerable(true);
		EntityUtils.removeSlots(bombStand);
		bombStand.setHelmet(bombHead);
		
		final float bombPower = planeT.getBombPower();
		
		
		new BukkitRunnable(){
			private int particleTicks = 0;
			@Override
			public void run() {
				if(bombStand.isDead()){
					bombStand.remove();
					this.cancel();
					return;
				}
				particleTicks++;
				if(particleTicks == 3){
					bombStand.getLocation().add(0,1,0).getWorld().spawnParticle(Particle.SMOKE_LARGE, bombStand.getLocation().add(0,1,0), 3);
					particleTicks = 0;
				}
				bombStand.teleport(bombStand.getLocation().subtract(0,1.3,0));
				Block b = bombStand.getLocation().add(0,1,0).getBlock();
				if((b != null && b.getType().isSolid()) || bombStand.getLocation().getY() < 0){
					// hacer explosion
					List<Entity> nearby = bombStand.getNearbyEntities(bombPower * 1.5, bombPower + 2, bombPower * 1.5);
					for(Entity e : nearby){
						if(e instanceof LivingEntity){
							// Damage is 6 times (power minus distance), credited to the driver.
							// For example, power 4 at a distance of 2.5 gives 9, and a distance of
							// 4 or more gives none. Primed TNT with a 1-tick fuse then adds the
							// block explosion.
							double hitDamage = bombPower - e.getLocation().distance(bombStand.getLocation().add(0,1,0));
							
							hitDamage *= 6d;
							
							if(hitDamage > 0){
								((LivingEntity)e).damage(hitDamage, p);
							}
						}
					}
					
					TNTPrimed tnt = (TNTPrimed)bombStand.getWorld().spawnEntity(bombStand.getLocation().add(0,1,0), EntityType.PRIMED_TNT);
					tnt.setYield(bombPower);
					tnt.setFuseTicks(1);
					
					bombStand.remove();
					this.cancel();
				}
			}
		}.runTaskTimer(VehiclesMain.getPlugin(), 0l, 0l);
	}
	
	private int lastDamageTicks = 0;
	
	@Override
	public void damage(double amount){
		if(lastDamageTicks != 10)
			return;
		lastDamageTicks = 0;
		double healthNow = mainStand.getHealth();
		// A hit that would bring health to zero or below destroys the plane instead of setting its
		// health.
		if(healthNow - amount <= 0)
			die();
		else
			setHealth(healthNow - amount);
	}
	
	@Override
	public void setHealth(double amount){
		if(amount <= 0)
			die();
		else{
			// The main stand never holds less than 1 health. The seats show the fraction scaled to
			// 20, so 50 of 100 gives 10.
			if(amount < 1){
				mainStand.setHealth(1);
			}else{
				mainStand.setHealth(amount);
			}
			
			double percentage = amount / planeT.getMaxHealth();
			seatStand.setHealth(20*percentage);
			if(secondSeatStand != null)
				secondSeatStand.setHealth(20*percentage);
			
		}
	}
	
	private boolean isDead = false;
	
	private void die(){
		// isDead is set first so that dismounted() neither re-seats the driver nor gives the plane
		// back as an item.
		isDead = true;
		Location l = mainStand.getLocation().clone();
		l.getWorld().spawnParticle(Particle.EXPLOSION_HUGE, l, 1);
		p.sendMessage(pl.getLang().getValue("plane-destroyed"));
		if(pl.soundsEnabled)
			l.getWorld().playSound(l, Sound.ENTITY_GENERIC_EXPLODE, pl.planeExplodeVolume, 1.0f);
		
		if(pl.playerVehicles.containsKey(p))
			pl.playerVehicles.remove(p);
		
		// Storage contents drop at the driver's location before dismounted() closes the storage.
		if(pl.storageEnabledMap.get(getType()))
			super.dropItems(p.getLocation());
		
		dismounted();		
		remove();
	}
	
	@Override
	public VehicleType getType(){
		return VehicleType.PLANE;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onDriverRightClick() {
		// The main hand is checked before the off hand, and either one needs the throwBombs
		// permission. Outside creative mode, one TNT is consumed, and the hand is emptied when it
		// held only one.
		ItemStack mainHand = p.getInventory().getItemInMainHand();
		ItemStack offHand = p.getInventory().getItemInOffHand();
		boolean bombTNT = false;
		if(mainHand != null && mainHand.getType() == Material.TNT && p.hasPermission("Planes.throwBombs")){
			bombTNT = true;
			if(p.getGameMode() != GameMode.CREATIVE){
				if(mainHand.getAmount() > 1){
					mainHand.setAmount(mainHand.getAmount() - 1);
					p.getInventory().setItemInMainHand(mainHand);
				}else{
					p.getInventory().setItemInMainHand(new ItemStack(Material.AIR));
				}
				p.updateInventory();
			}
		}else if(offHand != null && offHand.getType() == Material.TNT && p.hasPermission("Planes.throwBombs")){
			bombTNT = true;
			if(p.getGameMode() != GameMode.CREATIVE){
				if(offHand.getAmount() > 1){
					offHand.setAmount(offHand.getAmount() - 1);
					p.getInventory().setItemInOffHand(offHand);
				}else{
					p.getInventory().setItemInOffHand(new ItemStack(Material.AIR));
				}
				p.updateInventory();
			}
		}
		if(bombTNT) {
			dropBomb();
		}else if(pl.storageEnabledMap.get(getType())) {
			super.openStorage(p);
		}
	}
	
	@Override
	public long getInteractBlockingTime() {
		return 20l;
	}

	@Override
	public void onDriverLeftClick() {
	}
	
	@Override
	public void setFuel(double fuel) {
		currentFuel = fuel;
	}
	
	@Override
	public double getFuel() {
		return currentFuel;
	}
	
	/**
	 * Gives the plane itself to code inside the anonymous runnable, where 'this' is the runnable.
	 */
	public Vehicle getInstance() {
		return this;
	}

	@Override
	public List<Player> getRidingPlayers() {
		// The driver is always first; the second seat's passenger is added only if it is a Player.
		ArrayList<Player> list = new ArrayList<>();
		list.add(p);
		if(secondSeatStand != null && secondSeatStand.getPassenger() instanceof Player) {
			list.add((Player)secondSeatStand.getPassenger());
		}
		return list;
	}

}
