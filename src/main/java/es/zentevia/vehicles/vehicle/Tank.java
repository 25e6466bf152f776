/*
 * Runs a driveable tank assembled from armor stands. The constructor reads each part's offsets
 * from its custom name, registers the tank in the damage map and schedules a repeating task. On
 * each run that task drains fuel, reads the driver's input, speeds up or slows the main stand,
 * climbs or collides with blocks, and turns and repositions the parts and the seat. dismounted
 * cancels that task, drops the tank to the ground, stores its fuel on the main stand and may hand
 * it back as an item; damage and setHealth lead to die, which calls dismounted and then remove.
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
import es.zentevia.vehicles.vehicletypes.TankType;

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
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Fireball;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public class Tank extends StorageVehicle implements Vehicle {

	/**
	 * -1 means no task is scheduled; dismounted and remove cancel only when it is set, then reset
	 * it so a second call does nothing.
	 */
	private int TaskID = -1;
	
	private ArmorStand mainStand;
	private ArrayList<ArmorStand> stands;
	private ArmorStand seatStand;
	private ArmorStand movilityStand;
	
	private double initialZ;
	
	/**
	 * Per-part data parsed in the constructor from fields 3, 2 and 4 of the part's name;
	 * positionPart reads all three on each call.
	 */
	private HashMap<ArmorStand,Vector> vectors = new HashMap<>();
	private HashMap<ArmorStand,Double> multiplys = new HashMap<>();
	private HashMap<ArmorStand,Float> rValues = new HashMap<>();
	
	private Player p;
	private TankType tankT;
	private VehiclesMain pl;
	/**
	 * Read from the main stand only when fuel is enabled; otherwise it stays 0, and the movement
	 * checks skip it through their !pl.fuelEnabled branches.
	 */
	private double currentFuel;

	@SuppressWarnings("deprecation")
	public Tank(ArmorStand main,ArmorStand seat, ArmorStand mov,ArrayList<ArmorStand> parts,Player p, TankType tankT){
		super(main);
		pl = VehiclesMain.getPlugin();

		// Gravity and the bounding box let the main stand fall and be stopped by blocks while
		// driven; dismounted turns gravity back off.
		EntityUtils.setBoundingBox(main, VehicleType.TANK.getBoundingBoxData());
		
		EntityUtils.setGravity(main,true);
		
		this.mainStand = main;
		this.stands = parts;
		this.seatStand = seat;
		this.movilityStand = mov;
		
		// Field 5 of the main stand's semicolon-separated name is the reference depth that every
		// part's stored Z offset is divided by in positionPart.
		this.initialZ = Float.parseFloat(main.getCustomName().split(";")[5]);
		
		this.movilityStand.eject();
		
		this.p = p;
		this.tankT = tankT;
		if(pl.fuelEnabled) {
			this.currentFuel = EntityUtils.getCurrentFuel(this.mainStand, tankT);
		}
		
		// A part named "a;b;1,5;0/0/2;90" gets multiplier 1.5, offset vector (0,0,2) and yaw
		// offset 90. Commas become dots so decimal-comma numbers parse. topParts is already
		// non-null here because field initializers run before the constructor body.
		for(ArmorStand stand : stands){
			String[] ss = stand.getCustomName().split(";");
			Vector v = vectorFromString(ss[3]);
			
			vectors.put(stand, v);
			multiplys.put(stand, Double.parseDouble(ss[2].replace(",", ".")));
			if(ss.length > 4)
				rValues.put(stand, Float.parseFloat(ss[4].replace(",", "."))); 
			if(EntityUtils.getModelGroup(stand) == 1) {
				topParts.add(stand);
			}
		}
		
		// setHealth also sets the seat stand's health bar, so the two start in sync.
		this.mainStand.setMaxHealth(tankT.getMaxHealth());
		this.setHealth(this.mainStand.getHealth());
		
		// The same saved-or-own UUID key is rebuilt in dismounted to remove this entry.
		String uuid = EntityUtils.getSavedUUID(this.mainStand);
		if(uuid == null) {
			uuid = this.mainStand.getUniqueId().toString();
		}
		pl.damageMap.put(uuid, this);

		TaskID = Bukkit.getServer().getScheduler().scheduleSyncRepeatingTask(VehiclesMain.getPlugin(), new Runnable(){
			// addX and addZ are the current speed. They change only by equal steps and are reset
			// together, so they stay equal; toAdd is the step per run.
			double addX = 0, addZ = 0;
			double toAdd = tankT.getAcelerationValue();
			Location lastLoc = mainStand.getLocation().clone();
			int soundTicks = 0;
			int fuelTicks = 0;
			int timeUntilFuelMessage = 0;
			private final boolean soundEnabled = pl.soundsEnabled;

		    @Override
		    public void run(){
		    	try {
		    		
		    		// Every 20 runs the waste rate is subtracted and the result clamped at 0. For
		    		// example, fuel 0.3 with waste 0.5 becomes 0.
		    		if(pl.fuelEnabled) {
		    			fuelTicks++;
		    			if(fuelTicks == 20) {
		    				fuelTicks = 0;
		    				if(currentFuel > 0) {
		    					currentFuel -= tankT.getFuelWasteSpeed();
		    				}
		    				if(currentFuel < 0)
		    					currentFuel = 0;
		    			}
		    		}
		    		
			    	if(seatStand.getPassenger() == null){
			    		dismounted();
			    		return;
			    	}
			    	
			    	if(!p.isOnline()) {
			    		seatStand.eject();
			    		dismounted();
			    		return;
			    	}
			    	
			    	// Counts up to 10 and stops; damage only applies at 10 and then resets it, so
			    	// hits within 10 runs of a counted hit are ignored.
			    	if(lastDamageTicks < 10) {
			    		lastDamageTicks++;
			    	}
			    	
			    	// Index 0 is turning input, which is later subtracted from the yaw; index 1 is
			    	// forward (positive) or backward (negative).
			    	float[] sides = EntityUtils.sidesFront(p);
			    	float hor = sides[0];
			    	double ver = sides[1];
			    	
			    	// Moving less than the current speed since lastLoc counts as blocked. The
			    	// block just past the bounding box width ahead is probed: the tank climbs onto
			    	// it if it can and is driving forward with fuel, or else a collision resets
			    	// the speed. lastLoc only advances on unblocked runs.
			    	double dist = lastLoc.distance(mainStand.getLocation());
			    	Location tmp = mainStand.getLocation().clone();
			    	if(dist < addX){
			    		Block b = tmp.add(tmp.getDirection().normalize().multiply(VehicleType.TANK.getBoundingBoxData().getXWidth() + 0.1)).getBlock();
			    		if(MaterialUtils.canGoUp(mainStand, b, mainStand.getLocation()) && ((ver > 0 && currentFuel > 0) || !pl.fuelEnabled)){
			    			Location tpTo = mainStand.getLocation();
			    			tpTo.setY(b.getBoundingBox().getMaxY()+0.1);
			    			EntityUtils.setLocation(mainStand, tpTo);
			    		} else {
			    			if(collide(b.getType(), mainStand.getLocation())){
			    				VehicleCollideEvent event = new VehicleCollideEvent(getInstance());
								Bukkit.getPluginManager().callEvent(event);
			    				addX = 0;
			    				addZ = 0;
			    			}
			    		}
			    	} else {
			    		lastLoc = tmp;
			    	}
			    	
			    	// With an empty tank the input is zeroed, so it only coasts down. The empty
			    	// message repeats about every 21 runs while keys are pressed.
			    	if(pl.fuelEnabled) {
			    		if(currentFuel == 0) {
			    			if(ver != 0 || hor != 0) {
			    				if(timeUntilFuelMessage == 0) {
			    					timeUntilFuelMessage = 20;
			    					p.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(pl.getLang().getValue("vehicle-fuel-empty")));
			    				} else {
			    					timeUntilFuelMessage--;
			    				}
			    			}
			    			hor = 0;
			    			ver = 0;
			    			soundTicks = 0;
			    		} else if(pl.fuelBarEnabled) {
			    			if(timeUntilFuelMessage == 0) {
			    				timeUntilFuelMessage = 20;
			    				// Fuel 30 of capacity 120 gives 25. The numeric bar shows "25",
			    				// and a full tank shows "100". With an icon bar size of 10,
			    				// (int)(10*0.25) gives 2 filled icons and 8 empty ones.
			    				double calc = 100 * currentFuel / tankT.getFuelCapacity();
				    			if(pl.fuelBarType == 1) {
				    				
				    				
				    				String number = "100";
				    				if(currentFuel < tankT.getFuelCapacity()) {
				    					number = new DecimalFormat("#.##").format(calc);
				    				}
				    				
				    				p.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(pl.getLang().getValue("vehicle-fuel-bar").replace("<fuelPercentage>", number)));
	            				} else {
	            					String toSend = pl.getLang().getValue("vehicle-fuel-iconBar-prefix");
	            					int count = pl.iconFuelBarSize;
	            					
	            					int filledIcons = (int) (count * (calc/100));
	            					
	            					for(int i = 0; i < count; i++) {
	            						if(filledIcons > i)
	            							toSend += pl.getLang().getValue("vehicle-fuel-iconBar-icon");
	            						else
	            							toSend += pl.getLang().getValue("vehicle-fuel-iconBar-emptyIcon");
	            					}
	            					
	            					toSend += pl.getLang().getValue("vehicle-fuel-iconBar-suffix");
	            					
	            					p.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(toSend));
	            				}
			    			} else {
			    				timeUntilFuelMessage--;
			    			}
			    		}
			    	}
			    	
			    	// The current vertical velocity is kept so gravity and climbing still act
			    	// while the horizontal speed is set.
			    	double y = mainStand.getVelocity().getY();
			    	if(ver > 0){
			    		Vector dir = mainStand.getLocation().getDirection();
			    		
			    		double dirX = dir.getX();
			    		double dirZ = dir.getZ();
			    		
			    		// Acceleration stops once either projected component reaches the max
			    		// speed. With toAdd 0.02, five forward runs give speed 0.1, and facing +Z
			    		// the velocity becomes (0, y, 0.1).
			    		if(dirX*addX < tankT.getMaxSpeed() && dirZ*addZ < tankT.getMaxSpeed() && dirX*addX > -tankT.getMaxSpeed() && dirZ*addZ > -tankT.getMaxSpeed()) {
			    			addX += toAdd;
			    			addZ += toAdd;
			    		}
			    		
			    		mainStand.setVelocity(new Vector(dir.getX() * addX, y, dir.getZ() * addZ));
			    	} else {
			    		Vector dir = mainStand.getLocation().getDirection();

			    		// Coasting removes one step per run, and backward input removes two.
			    		// Clamping at 0 means the tank never drives in reverse.
			    		if(addX > 0) {
			    			addX -= toAdd;
				    		if(ver < 0)
				    			addX -= toAdd;
			    		}
			    		if(addX < 0) {
			    			addX = 0;
			    		}

			    		if(addZ > 0) {
			    			addZ -= toAdd;
				    		if(ver < 0)
				    			addZ -= toAdd;
			    		}
			    		if(addZ < 0) {
			    			addZ = 0;
			    		}
			    		
			    		mainStand.setVelocity(new Vector(dir.getX() * addX, y, dir.getZ() * addZ));
			    	}

					float rotationY = EntityUtils.getYaw(mainStand) - hor ;
					EntityUtils.setYaw(mainStand, rotationY);

			    	for(ArmorStand part : parts) {
			    		positionPart(part);
			    	}
			    	
			    	// The seat sits 1.46 below the main stand and takes the driver's yaw, which
			    	// positionPart uses to turn the top parts toward where the driver looks.
			    	Location loc = mainStand.getLocation().clone().subtract(0.0, 1.46, 0.0);
					loc.setYaw(EntityUtils.getYaw(p));

					EntityUtils.setLocation(seatStand, loc);
					
					// The engine sound plays every third run.
					if(soundEnabled){
						soundTicks++;
						if(soundTicks > 2){
					        mainStand.getWorld().playSound(mainStand.getLocation(), Sound.ENTITY_WOLF_SHAKE, pl.tankEngineVolume, 1);
					        soundTicks = 0;
						}
					}
		    	} catch(Exception e) {
		    		
		    	}
		    }
		}, 0L, 0);
	}
	
	/**
	 * Parses "x/y/z" with comma or dot decimals; fewer than three pieces throws.
	 */
	private Vector vectorFromString(String str){
		Vector vector = new Vector();
		String[] split = str.split("/");
		vector.setX(Double.parseDouble(split[0].replace(",", ".")));
		vector.setY(Double.parseDouble(split[1].replace(",", ".")));
		vector.setZ(Double.parseDouble(split[2].replace(",", ".")));
		return vector;
	}
	
	/**
	 * Adding 90 to the yaw gives the tank's sideways axis, taken from the seat's yaw for top
	 * parts. The location first moves along yaw+180 by the part's multiplier. The stored Z, scaled
	 * by initialZ, is then laid along the sideways axis and subtracted, while the stored Y is
	 * kept. When Z equals initialZ, the shift is one full unit. The part keeps its pitch and takes
	 * the body or seat yaw plus its yaw offset.
	 */
	private void positionPart(ArmorStand s){
		Location mainLoc = mainStand.getLocation().clone();
		
		mainLoc.setYaw(mainLoc.getYaw() + 90f);
		
		boolean top = false;
		if(topParts.contains(s)) {
			mainLoc.setYaw(seatStand.getLocation().getYaw() + 90f);
			top = true;
		}
		
		Vector v = mainLoc.getDirection().clone();
		
		Vector v2 = vectors.get(s).clone();
		
		double z = v2.getZ();
		
		mainLoc.add(getDirection(mainLoc.getYaw()+90f, mainLoc.getPitch()).multiply(multiplys.get(s)));
		
		v2.setX(v.getX() * z / initialZ);
		v2.setZ(v.getZ() * z / initialZ);
		
		float yawOffset = 0;
		if(rValues.containsKey(s))
			yawOffset += rValues.get(s);
		
		Location loc = mainLoc.subtract(v2);
		loc.setPitch(s.getLocation().getPitch());
		loc.setYaw(mainStand.getLocation().getYaw()+yawOffset);
		
		if(top){
			loc.setYaw(seatStand.getLocation().getYaw()+yawOffset);
		}
		
		s.teleport(loc);
	}
	
	/**
	 * Uses the same formula as Location.getDirection. Yaw 0 and pitch 0 give (0,0,1), and any zero
	 * pitch gives a unit horizontal vector.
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
	public ArmorStand getMainStand(){
		return mainStand;
	}
	
	/**
	 * This tank's top parts (model group 1), which turn with the seat.
	 */
	private ArrayList<ArmorStand> topParts = new ArrayList<>();
	
	/**
	 * Scans down one block at a time from the stand's height to just above the world minimum and
	 * sets the stand on top of the first solid block. Nothing moves if it is on the ground, at or
	 * below the minimum, or over no solid block.
	 */
	private void teleportToNearestBlock(){
		int minY = EntityUtils.getWorldMinY(mainStand.getWorld());
		if(mainStand.isOnGround() || mainStand.getLocation().getY() <= minY)
			return;
		
		for(double i = mainStand.getLocation().getY(); i > minY; i--){
			Location loc = mainStand.getLocation().clone();
			loc.setY(i);
			if(loc.getBlock().getType().isSolid()){
				loc.setY(loc.getBlock().getY()+1);
				mainStand.teleport(loc);
				EntityUtils.setLocation(mainStand, loc);
				break;
			}
		}
	}
	
	//player no longer drives, everything different
	@Override
	public void dismounted(){
		VehicleExitEvent event = new VehicleExitEvent(p, this);
		Bukkit.getPluginManager().callEvent(event);
		
		// A cancelled exit re-seats the driver, but only if they are online and the tank is not
		// dead; die sets isDead first so this branch is skipped.
		if(p.isOnline() && event.isCancelled() && !isDead) {
			seatStand.setPassenger(p);
			return;
		}
		if(pl.playerVehicles.containsKey(p))
			pl.playerVehicles.remove(p);
		if(TaskID != -1){
				
			teleportToNearestBlock();

			// The task is cancelled once and the id reset, so later calls from die or remove skip
			// this.
			Bukkit.getScheduler().cancelTask(TaskID);
			TaskID = -1;
		}
		
		super.closeStorage(false);
		
		String uuid = EntityUtils.getSavedUUID(mainStand);
		if(uuid == null) {
			uuid = mainStand.getUniqueId().toString();
		}
		
		if(pl.damageMap.containsKey(uuid)) {
			pl.damageMap.remove(uuid);
		}
		
		if(movilityStand != null)
			EntityUtils.setGravity(movilityStand,false);
		// With gravity off the stands freeze where they are. Parts get a final placement, the seat
		// is emptied and reset, and the fuel is stored on the main stand, where the constructor's
		// getCurrentFuel reads it the next time.
		try{
			if(mainStand != null){

				EntityUtils.setGravity(mainStand,false);
				
				for(ArmorStand s : stands){
					positionPart(s);
				}
				
				seatStand.eject();
				Location loc = mainStand.getLocation().clone().subtract(0.0, 1.46, 0.0);
				
				EntityUtils.setLocation(seatStand, loc);

				EntityUtils.setCurrentFuel(mainStand, currentFuel);
				
			}
		}catch(Exception e){

		}
		
		// Continues only for an online driver of a live tank, when remove-on-dismount applies
		// without the override permission or the exit event requested it.
		if(p.isOnline() && !isDead) {
			if(!(pl.removeOnDismountMap.get(VehicleType.TANK) && !p.hasPermission("Tanks.overrideRemoveOnDismount")) && !event.removeOnDismountSet())
				return;
		}else {
			return;
		}
		
		try {
			String[] info = mainStand.getCustomName().split(";");
			// Field 2 of the main stand's name must match the driver's UUID unless they have the
			// override permission. Health is read before remove, and fuel is read back from the
			// value just stored on the stand.
			if(p.getUniqueId().toString().equals(info[2]) || p.hasPermission("Tanks.overrideOwner")){
				double health = mainStand.getHealth();
				remove();
				if(pl.vehicleHealthEnabled || pl.fuelEnabled) {
					VehicleType.TANK.getVehicleManager().giveItem(p, tankT.getName(), health, EntityUtils.getCurrentFuel(mainStand, tankT),
							super.getInventory().getContents());
				} else {
					VehicleType.TANK.getVehicleManager().giveItem(p, tankT.getName(), super.getInventory().getContents());
				}
			}	
		}catch(Exception e){

		}
	}
	
	//MISSILE
	public void launchMissile(){
		// Adding 1.46 returns to the main stand's height; the offset is 3 times the seat direction
		// horizontally and 1 time vertically. No missile spawns if that block is solid.
		Location loc = seatStand.getLocation().clone().add(0.0, 1.46, 0.0);
		loc.add(loc.getDirection().multiply(new Vector(3,1,3)));
		if(!loc.getBlock().getType().isSolid()){
			Fireball fb = (Fireball) loc.getWorld().spawnEntity(loc, EntityType.FIREBALL);
			fb.setShooter(p);
			fb.setIsIncendiary(true);

			// Upward pitch is clamped to 0–55 and divided by 50. A driver looking 30° up gives a Y
			// of 0.6, and 55° gives 1.1.
			float upPitch = -p.getLocation().getPitch();
			
			if(upPitch < 0)
				upPitch = 0;
			if(upPitch > 55)
				upPitch = 55;
			fb.setDirection(seatStand.getLocation().getDirection().add(mainStand.getVelocity()).setY(upPitch/50f));
			fb.setYield(tankT.getMissilePower());
			// The tank's horizontal velocity is added so a moving tank does not outrun its own
			// shot.
			Vector velocity = mainStand.getVelocity();
			velocity.setY(0);
			fb.setVelocity(fb.getVelocity().add(velocity));
			
			if(pl.soundsEnabled)
				mainStand.getWorld().playSound(mainStand.getLocation(), Sound.ENTITY_DRAGON_FIREBALL_EXPLODE, pl.tankMissileLaunchVolume, 1);
		}
	}
	
	@Override
	public void remove(){
		for(ArmorStand stand : stands)
			stand.remove();
		seatStand.remove();
		mainStand.remove();
		if(TaskID != -1){
			Bukkit.getScheduler().cancelTask(TaskID);
			TaskID = -1;
		}
	}

	
	/**
	 * A stand on the ground whose Y fraction is at least 0.5, such as 64.5 on a slab, never counts
	 * as colliding. Otherwise occluding blocks, glass, stained glass and redstone blocks stop it.
	 */
	private boolean collide(Material mat, Location loc){
		if(Math.abs((loc.getY() - Math.floor(loc.getY()))) >= 0.5 && mainStand.isOnGround())
			return false;
		
		if(mat.isOccluding())
			return true;
        if(mat == Material.GLASS || mat.toString().endsWith("_STAINED_GLASS") || mat == Material.REDSTONE_BLOCK)
        	return true;
        return false;
    }

	private int lastDamageTicks = 0;
	
	@Override
	public void damage(double amount) {
		// Health 20 hit for 5 becomes 15 through setHealth; a hit that would reach 0 or less calls
		// die.
		if(lastDamageTicks == 10) {
			lastDamageTicks = 0;
			double health = mainStand.getHealth();
			if(health-amount <= 0) { //DESTROY
				die();
			}else {
				this.setHealth(health - amount);
			}
		}
	}

	
	@Override
	public void setHealth(double health) {
		// Values between 0 and 1 keep the stand at 1 health. The seat shows 20 times the health
		// fraction, so 50 of a max of 100 gives 10.
		if(health <= 0) {
			die();
		}else {
			if(health < 1)
				mainStand.setHealth(1.0);
			else
				mainStand.setHealth(health);
			double calc = health / tankT.getMaxHealth();
			seatStand.setHealth(20*calc);
			if(calc < 1)
				calc = 1;
		}
	}
	
	private boolean isDead = false;
	private void die() {
		// Set before dismounted runs so it neither re-seats the driver nor hands back an item;
		// remove then deletes every stand.
		isDead = true;
		Location loc = mainStand.getLocation().clone();
		loc.getWorld().spawnParticle(Particle.EXPLOSION_HUGE, loc, 1);
		p.sendMessage(pl.getLang().getValue("tank-destroyed"));
		if(pl.soundsEnabled)
			loc.getWorld().playSound(loc, Sound.ENTITY_GENERIC_EXPLODE, pl.tankExplodeVolume, 1);
		if(pl.playerVehicles.containsKey(p))
			pl.playerVehicles.remove(p);
		
		if(pl.storageEnabledMap.get(getType()))
			super.dropItems(p.getLocation());
		
		dismounted();
		remove();
	}


	@Override
	public VehicleType getType() {
		return VehicleType.TANK;
	}


	@Override
	public void onDriverLeftClick() {
		
	}


	@Override
	public void onDriverRightClick() {

		// A fire charge in the main hand is checked before one in the off hand, and either needs
		// the permission. Outside creative, one charge is used up. Without a charge, the click
		// opens storage if storage is enabled.
		ItemStack mainHand = p.getInventory().getItemInMainHand();
		ItemStack offHand = p.getInventory().getItemInOffHand();
		
		boolean shot = false;
		
        if(mainHand != null && mainHand.getType() == Material.FIRE_CHARGE && p.hasPermission("Tank.fireMissile")){
        	if(p.getGameMode() != GameMode.CREATIVE){
        		if(mainHand.getAmount() > 1){
        			mainHand.setAmount(mainHand.getAmount()-1);;
        			p.getInventory().setItemInMainHand(mainHand);
        		} else
        			p.getInventory().setItemInMainHand(new ItemStack(Material.AIR));
        		p.updateInventory();
        	}
        	shot = true;
        }else if(offHand != null && offHand.getType() == Material.FIRE_CHARGE && p.hasPermission("Tank.fireMissile")){
        	if(p.getGameMode() != GameMode.CREATIVE){
        		if(offHand.getAmount() > 1){
        			offHand.setAmount(offHand.getAmount()-1);;
        			p.getInventory().setItemInOffHand(offHand);
        		} else
        			p.getInventory().setItemInOffHand(new ItemStack(Material.AIR));
        		p.updateInventory();
        	}
        	shot = true;
        }
        if(shot){
            launchMissile();
        }else{
        	if(pl.storageEnabledMap.get(getType())) {
        		super.openStorage(p);
        	}
        }
	}


	@SuppressWarnings("deprecation")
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
		ArrayList<Player> returnPlayers = new ArrayList<>();
		returnPlayers.add(p);
		return returnPlayers;
	}

	@Override
	public long getInteractBlockingTime() {
		return 20l;
	}

	/**
	 * Used inside the repeating task's Runnable, where this refers to the Runnable rather than the
	 * tank.
	 */
	public Vehicle getInstance() {
		return this;
	}
}
