/*
 * Flies a rideable helicopter made of armor stands. The constructor reads each part's offsets from
 * its ';'-separated custom name and registers the vehicle in the plugin's damage map. It then
 * starts a repeating sync task that, on every run, burns fuel, reads the driver's input and sets
 * the main stand's velocity and yaw. The same run moves every part into place, spins the banner
 * rotor blades and plays the engine sound. dismounted ends that task, closes storage, unregisters
 * the vehicle, lands it and may turn it back into an item. damage, setHealth and die manage
 * health, and a right click fires a fire-charge missile or opens storage.
 */
package es.zentevia.vehicles.vehicle;

import es.zentevia.vehicles.VehiclesMain;
import es.zentevia.vehicles.beans.StorageVehicle;
import es.zentevia.vehicles.enums.VehicleType;
import es.zentevia.vehicles.events.VehicleCollideEvent;
import es.zentevia.vehicles.events.VehicleExitEvent;
import es.zentevia.vehicles.interfaces.Vehicle;
import es.zentevia.vehicles.utils.EntityUtils;
import es.zentevia.vehicles.vehicletypes.HelicopterType;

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

/**
 * Helicopter class
 */
public class Helicopter extends StorageVehicle implements Vehicle {

    /**
     * Scheduler id of the flight task, or -1 when none is running; dismounted and remove both
     * check it and reset it, so the task is cancelled at most once.
     */
    private int TaskID = -1;
    private ArmorStand mainStand;
    /**
     * Visible parts that positionPart re-places relative to the main stand on each run of the
     * task.
     */
    private ArrayList<ArmorStand> stands;
    private ArmorStand seatStand, movilityStand;
    /**
     * Reference Z read from the main stand's name, used as the divisor that scales each part's
     * stored Z offset.
     */
    private double initialZ;
    /**
     * Per-part offset vector parsed from field 3 of the part's name; multiplys holds the sideways
     * factor from field 2, and rValues an optional extra yaw from field 4.
     */
    private HashMap<ArmorStand, Vector> vectors = new HashMap<ArmorStand, Vector>();
    private HashMap<ArmorStand, Double> multiplys = new HashMap<ArmorStand, Double>();
    private HashMap<ArmorStand, Float> rValues = new HashMap<ArmorStand, Float>();

    private Player p;

    private HelicopterType helicopterT;

    /**
     * Rotor angle in degrees, stepped by 15 and wrapped to 0 at 360, added to the yaw of banner
     * parts.
     */
    private int currentHelixRotation = 0;
    private VehiclesMain pl;

    /**
     * Remaining fuel, loaded only when fuel is enabled; the task lowers it and clamps it at 0, and
     * dismounted writes it back to the main stand.
     */
    private double currentFuel;

    /**
     * Height above which holding space no longer lifts the helicopter, five blocks over the
     * world's top.
     */
    private int maxY;

    /**
     * Damage cooldown counter; it rises by one per task run up to 10, and damage applies only at
     * 10 and then resets it, so there is at most one hit per ten runs.
     */
    private int lastDamageTicks = 0;
    /**
     * Creates a new Helicopter object
     * @param mainStand the helicopter main armor stand
     * @param seat the helicopter seat stand
     * @param movilityStand the stand used to move the helicopter
     * @param standList the visible stands used
     * @param passenger the passenger
     * @param t the helicopter type
     */
    public Helicopter(ArmorStand mainStand, final ArmorStand seat, ArmorStand movilityStand, final ArrayList<ArmorStand> standList, Player passenger, HelicopterType t) {
        super(mainStand);
        this.pl = VehiclesMain.getPlugin();
        this.maxY = EntityUtils.getWorldMaxY(mainStand.getWorld())+5;
        EntityUtils.setBoundingBox(mainStand, VehicleType.HELICOPTER.getBoundingBoxData());
        EntityUtils.setGravity(mainStand, true);
        this.mainStand = mainStand;
        this.stands =standList;
        this.seatStand = seat;    
        this.movilityStand = movilityStand;
        // Index 5 of the main stand's ';'-separated name is the reference Z that every part offset
        // is divided by in positionPart, so it must be nonzero.
        this.initialZ = Float.parseFloat(mainStand.getCustomName().split(";")[5]);
        // Unseats anything riding the movement stand before the flight task starts.
        this.movilityStand.eject();

        this.p = passenger;
        helicopterT = t;
        // With fuel disabled, currentFuel stays 0, which is why the rotor check below also tests
        // pl.fuelEnabled.
        if(pl.fuelEnabled){
            this.currentFuel =EntityUtils.getCurrentFuel(this.mainStand, helicopterT);
        }
        // Each part name gives the sideways multiplier in field 2, the offset "x/y/z" in field 3
        // and an optional yaw in field 4; commas become dots so both decimal separators parse.
        for(ArmorStand stand : standList) {
            String[] ss = stand.getCustomName().split(";");
            Vector vector = vectorFromString(ss[3]);
            vectors.put(stand, vector);
            multiplys.put(stand, Double.parseDouble(ss[2].replace(",", ".")));
            if(ss.length > 4) {
                rValues.put(stand, Float.parseFloat(ss[4].replace(",", ".")));
            }
        }

        // The max health is set first so that setHealth can compute the seat stand's health
        // fraction against the type's maximum.
        this.mainStand.setMaxHealth(helicopterT.getMaxHealth());
        this.setHealth(this.mainStand.getHealth());

        //Register helicopter for damage handling
        String savedUUID = EntityUtils.getSavedUUID(this.mainStand);
        if(savedUUID == null) 
            savedUUID = this.mainStand.getUniqueId().toString();
        // The key is the saved UUID if present, else the entity UUID; dismounted derives it the
        // same way to remove the entry.
        pl.damageMap.put(savedUUID, this);

        // The task reads and writes the outer fields (currentFuel, lastDamageTicks,
        // currentHelixRotation) and ends itself through dismounted.
        this.TaskID = Bukkit.getServer().getScheduler().scheduleSyncRepeatingTask(VehiclesMain.getPlugin(), new Runnable() {
            //Acceleration
            double addX = 0, addZ = 0;
            double toAdd = t.getAcelerationValue();
            final boolean soundEnabled = pl.soundsEnabled;

            // Last position where the helicopter was seen moving, used to detect that it stalled
            // against something.
            Location lastLoc = mainStand.getLocation().clone();

            int soundTicks = 0;
            int fuelTicks = 0;
            // Throttle for action bar messages: after a send it is set to 20 and counts down, so
            // messages go out once every 21 runs.
            int timeUntilFuelMessage = 0;

            @SuppressWarnings("deprecation")
            public void run() {                   
                try {

                    //Check fuel
                    if(pl.fuelEnabled){
                        // Every 20th run subtracts the type's waste speed, clamped to 0; e.g. fuel
                        // 1.5 with waste 1 gives 0.5, then -0.5, which is clamped to 0.
                        fuelTicks++;
                        if(fuelTicks == 20){
                            fuelTicks = 0;
                            if(currentFuel >0)
                                currentFuel -= t.getFuelWasteSpeed();
                            if(currentFuel < 0)
                                currentFuel = 0;
                        }
                    }

                    //Check if the seatStand if has passengers
                    if(seat.getPassenger() == null) { 
                        dismounted();
                        return;
                    }
                    // An offline driver is ejected before dismounting, so the seat is left empty.
                    if(!passenger.isOnline()) {
                        seat.eject();
                        dismounted();
                        return;
                    }

                    if(lastDamageTicks < 10)
                        lastDamageTicks ++;

                    Location location = mainStand.getLocation().clone();

                    // toCheck keeps the current X/Z but lastLoc's Y, so the distance is horizontal
                    // movement only; moving less than addX counts as a stall. The block probed is
                    // the one just ahead, at the bounding-box X width plus 0.1 along the facing
                    // direction, and a collision fires the event and zeroes the speed. lastLoc is
                    // updated only when there is no stall.
                    Location toCheck = location.clone();
                    toCheck.setY(lastLoc.getY());
                    if(lastLoc.distance(toCheck) < addX) { 
                        Block bToCheck = location.add(location.getDirection().normalize().multiply(VehicleType.HELICOPTER.getBoundingBoxData().getXWidth()+0.1)).getBlock();
                        if(collide(bToCheck.getType(), mainStand.getLocation())) {
                            VehicleCollideEvent event = new VehicleCollideEvent(getInstance());
                            Bukkit.getPluginManager().callEvent(event);

                            addX = 0;
                            addZ = 0;
                        }
                    } else lastLoc = location;

                    //Get sides (front)
                    float[] data = EntityUtils.sidesFront(passenger);
                    float playerRotation = data[0];
                    double frontBackDirection = data[1];
                    boolean space = EntityUtils.isSpacePressed(passenger);

                    //Send fuel things
                    if(pl.fuelEnabled == true) {
                        // With an empty tank, any input shows the empty message (throttled), and
                        // all input is zeroed, so the helicopter sinks and stops turning.
                        // Resetting soundTicks each run keeps it below 3, which mutes the engine.
                        if(currentFuel == 0){
                            if(frontBackDirection != 0 || playerRotation != 0 || space){
                                if(timeUntilFuelMessage == 0){
                                    timeUntilFuelMessage = 20;
                                    p.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(pl.getLang().getValue("vehicle-fuel-empty")));            
                                }else {
                                    timeUntilFuelMessage--;
                                }
                            }
                            frontBackDirection = 0;
                            playerRotation = 0;
                            space = false;
                            soundTicks = 0;
                        }else{
                            if(pl.fuelBarEnabled == true){
                                if(timeUntilFuelMessage == 0){
                                    timeUntilFuelMessage = 20;
                                    // E.g. fuel 30 of capacity 120 gives 25%; with a 10-icon bar,
                                    // filledBars is (int)(10*0.25) = 2, so 2 filled icons and 8
                                    // empty ones.
                                    double fuelPercetage = (currentFuel * 100 )/ helicopterT.getFuelCapacity();
                                    if(pl.fuelBarType != 1){
                                        String finalMessage = pl.getLang().getValue("vehicle-fuel-iconBar-prefix");
                                        int bars = pl.iconFuelBarSize;
                                        int filledBars = (int) (bars * (fuelPercetage/100));

                                        for(int i = 0; i < bars; i++){
                                            if(filledBars > i){
                                                finalMessage += pl.getLang().getValue("vehicle-fuel-iconBar-icon"); 
                                            }else{
                                                finalMessage += pl.getLang().getValue("vehicle-fuel-iconBar-emptyIcon"); 
                                            }
                                        }
                                        finalMessage += pl.getLang().getValue("vehicle-fuel-iconBar-suffix");

                                        p.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(finalMessage));
                                    }else{
                                        // A full tank prints exactly "100"; otherwise the value is
                                        // shown with up to two decimals, e.g. 33.333 becomes
                                        // "33.33".
                                        String fuelPercentageStr = "100";
                                        if(currentFuel < helicopterT.getFuelCapacity()){
                                            fuelPercentageStr = new DecimalFormat("#.##").format(fuelPercetage);
                                        }
                                        p.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(pl.getLang().getValue("vehicle-fuel-bar").replace("<fuelPercentage>", fuelPercentageStr)));
                                    }       
                                }else {
                                    timeUntilFuelMessage--;
                                }
                            }
                        }
                    }
                    //Rotor Speed
                    double rotorSpeedValue = -helicopterT.getRotorSpeedValue();
                    if(rotorSpeedValue > -0.1) {
                        rotorSpeedValue = -0.1;
                    }
                    if(space && mainStand.getLocation().getY() <= maxY) {
                        rotorSpeedValue = helicopterT.getRotorSpeedValue();
                    }        

                    // Acceleration happens only in the air, and only while each horizontal
                    // component of direction times speed is within plus or minus maxSpeed; the
                    // speed is still applied when capped.
                    if(frontBackDirection > 0 && !mainStand.isOnGround()) { //Front
                        Vector v = mainStand.getLocation().getDirection();
                        double x = v.getX();
                        double z = v.getZ();
                        if(x*addX < t.getMaxSpeed() && z*addZ < t.getMaxSpeed() && x*addX > -t.getMaxSpeed() && z*addZ > -t.getMaxSpeed()) {
                            addX += toAdd;
                            addZ += toAdd;
                        }
                        mainStand.setVelocity(new Vector(v.getX() * addX, rotorSpeedValue, v.getZ() * addZ));
                    } else{
                        // Coasting decays speed by 0.005 per run, with 0.005 more while holding
                        // back and 0.01 more on the ground. E.g. 0.1 on the ground while reversing
                        // gives 0.08, and the result never drops below 0.
                        Vector v = mainStand.getLocation().getDirection();
                        if(addX > 0) {
                            addX -= 0.005;
                            if(frontBackDirection < 0)
                                addX -= 0.005; 
                            if(mainStand.isOnGround())
                                addX -= 0.01;  
                        }
                        if(addX < 0) {
                            addX = 0;
                        }
                        if(addZ > 0) {
                            addZ -= 0.005;  
                            if(frontBackDirection < 0)
                                addZ -= 0.005;
                            if(mainStand.isOnGround())
                                addZ -= 0.01;  
                        }
                        if(addZ < 0) {
                            addZ = 0;                 
                        }
                        mainStand.setVelocity(new Vector(v.getX() * addX, rotorSpeedValue, v.getZ() * addZ));
                    } 

                    // Turn input is subtracted from the main stand's yaw, and the seat copies the
                    // new yaw so the driver faces the same way.
                    float yaw = EntityUtils.getYaw(mainStand) - playerRotation;   
                    EntityUtils.setYaw(mainStand, yaw);
                    EntityUtils.setYaw(seat, EntityUtils.getYaw(mainStand));

                    for(ArmorStand stand : standList) {
                        positionPart(stand);
                    }
                    // The seat sits 1.48 below the main stand; dismounted uses the same offset
                    // when it parks the seat.
                    EntityUtils.setLocation(seat, mainStand.getLocation().clone().subtract(0, 1.48, 0));

                    // The rotor turns 15 degrees per run (24 runs per full turn) unless fuel is
                    // enabled and empty.
                    if(!pl.fuelEnabled || currentFuel != 0)
                        currentHelixRotation += 15;
                    if(currentHelixRotation >= 360) {
                        currentHelixRotation = 0;
                    } 

                    // The engine sound plays when soundTicks passes 2, i.e. on every third run.
                    if(soundEnabled) {
                        soundTicks+=1;
                        if(soundTicks > 2){
                            mainStand.getWorld().playSound(mainStand.getLocation(), Sound.ENTITY_BAT_TAKEOFF, pl.helicopterEngineVolume, 1);
                            soundTicks = 0;
                        }
                    }    
                } catch(Exception e) {
                }
            }      
        }, 0L, 0L);
    }
    
    /**
     * Converts a String to vector
     * @param s splitted with /
     * @return the vector
     */
    private Vector vectorFromString(String s) {
        // Parses "x/y/z" with commas or dots as decimal separators, e.g. "1,5/0/-2" gives (1.5, 0,
        // -2); fewer than three parts throws.
        Vector vector = new Vector();
        String[] ss = s.split("/"); 
        vector.setX(Double.parseDouble(ss[0].replace(",", ".")));
        vector.setY(Double.parseDouble(ss[1].replace(",", ".")));
        vector.setZ(Double.parseDouble(ss[2].replace(",", ".")));
        return vector;
    }

    /**
     * Moves a stand to the right position
     * @param stand the stand to move
     */
    @SuppressWarnings("deprecation")
    private void positionPart(ArmorStand stand) {
        // The part is shifted sideways along yaw+90 by its multiplier. Its stored X/Z are then
        // replaced by the facing direction scaled by offsetZ/initialZ, with Y kept, and the result
        // is subtracted. E.g. offsetZ 2 with initialZ 1, facing +Z, puts the part 2 blocks behind
        // and lowered by its stored Y.
        Location location = mainStand.getLocation().clone();
        Vector direction = location.getDirection().clone();
        Vector toCalc = vectors.get(stand).clone();
        double offsetZ = toCalc.getZ();
        location.add(getDirection(location.getYaw() + 90, location.getPitch()).multiply(multiplys.get(stand)));
        toCalc.setX(direction.getX() * offsetZ / initialZ);
        toCalc.setZ(direction.getZ() * offsetZ / initialZ);
        float toRotate = 0;
        if(rValues.containsKey(stand)) {
            toRotate += rValues.get(stand);
        }

        Location target = location.subtract(toCalc);

        // Banner parts are the rotor blades. Their X/Z are taken from a point 0.6 behind the main
        // stand, pushed out along a yaw that turns with currentHelixRotation. The head pose Y
        // picks one of four placements (0, over 4, over 3, over 1); values between 0 and 1 leave
        // the blade at the base point.
        if(stand.getHelmet().getType().toString().endsWith("_BANNER")) {
            double d = stand.getHeadPose().getY();

            toRotate += currentHelixRotation;
            Location loc2 = mainStand.getLocation().clone().add(mainStand.getLocation().getDirection().multiply(new Vector(-0.6,0.8,-0.6)));
            Location vect = loc2.clone();
            if(d == 0) {           
                vect.setYaw(mainStand.getLocation().getYaw() + toRotate);
                loc2.add(vect.getDirection().multiply(new Vector(0.4,1,0.4)));
            } else {
                if(d > 4) {           
                    vect.setYaw(mainStand.getLocation().getYaw() + toRotate - 90);
                    loc2.add(vect.getDirection().multiply(new Vector(0.4,1,0.4)));
                } else {
                    if(d > 3) {           
                        vect.setYaw(mainStand.getLocation().getYaw() + toRotate);
                        loc2.add(vect.getDirection().multiply(new Vector(-0.4,1,-0.4)));
                    }  else  {
                        if(d > 1) {           
                            vect.setYaw(mainStand.getLocation().getYaw() + toRotate - 90);
                            loc2.add(vect.getDirection().multiply(new Vector(-0.4,1,-0.4)));
                        } 
                    } 
                } 
            }      
            target.setX(loc2.getX());
            target.setZ(loc2.getZ());
        }
        // Pitch is kept from the part itself, and yaw follows the main stand plus the part's fixed
        // yaw and, for blades, the rotor angle.
        target.setPitch(stand.getLocation().getPitch());
        target.setYaw(mainStand.getLocation().getYaw() + toRotate);
        stand.teleport(target);
    }

    /**
     * Calculates the direction of a stand
     * @param yaw the rotation
     * @param pitch the pitch
     * @return the direction
     */
    private Vector getDirection(float yaw, float pitch) {
        // Converts Minecraft-style yaw and pitch in degrees into a unit vector; yaw 0 gives
        // (0,0,1) and yaw 90 gives (-1,0,0), so positionPart's yaw+90 yields the sideways axis.
        Vector vector = new Vector();
        double rotX = yaw;
        double rotY = pitch;
        vector.setY(-Math.sin(Math.toRadians(rotY)));
        double h = Math.cos(Math.toRadians(rotY));
        vector.setX(-h * Math.sin(Math.toRadians(rotX)));
        vector.setZ(+h * Math.cos(Math.toRadians(rotX)));
        return vector;
    }

    @Override
    public ArmorStand getMainStand() {
        return mainStand;
    }  

    /**
     * Checks for the nearest available block down
     */
    private void teleportToNearestBlock() {
        // Scans down one block at a time from the current Y toward the world's minimum and puts
        // the stand on top of the first solid block, keeping X/Z. It does nothing when the stand
        // is on the ground or has nothing solid below.
        int minY = EntityUtils.getWorldMinY(mainStand.getWorld());
        if(!mainStand.isOnGround() && mainStand.getLocation().getY() > minY) {
            for(double currentY = mainStand.getLocation().getY(); currentY > minY; currentY--) {
                Location loc = mainStand.getLocation().clone();
                loc.setY(currentY);
                if(loc.getBlock().getType().isSolid()) {
                    loc.setY(loc.getBlock().getY() + 1);
                    mainStand.teleport(loc);
                    EntityUtils.setLocation(mainStand, loc);
                    break;
                }  
            }
        }
    }

    @Override
    public void dismounted() {
        // If a listener cancels the exit while the driver is online and the helicopter is not
        // dead, the driver is reseated and everything keeps running.
        VehicleExitEvent vE = new VehicleExitEvent(p, this);
        Bukkit.getPluginManager().callEvent(vE);

        if(p.isOnline() && vE.isCancelled() && !isDead) {
            seatStand.setPassenger(p);
            return;
        }
        if(pl.playerVehicles.containsKey(p))
            pl.playerVehicles.remove(p); 
        // Landing happens only while the task is still active, so a second call does not move the
        // stand again.
        if(TaskID != -1) {
            teleportToNearestBlock();
            Bukkit.getScheduler().cancelTask(TaskID);
            TaskID = -1;
        }

        //Close helicopter storage 
        super.closeStorage(false);

        //Remove from damageMap
        String savedUUID = EntityUtils.getSavedUUID(mainStand);
        if(savedUUID == null) 
            savedUUID = mainStand.getUniqueId().toString();
        if(pl.damageMap.containsKey(savedUUID))
            pl.damageMap.remove(savedUUID);

        // Gravity is turned off on both stands so the parked helicopter stays where it landed.
        if(movilityStand != null) {
            EntityUtils.setGravity(movilityStand, false);
        }
        try {
            if(mainStand !=null) {
                EntityUtils.setGravity(mainStand, false);
                for(ArmorStand stand : stands) { 
                    positionPart(stand);
                }
                seatStand.eject();
                EntityUtils.setLocation(seatStand, mainStand.getLocation().clone().subtract(0, 1.48, 0));
                //Store fuel
                EntityUtils.setCurrentFuel(mainStand, currentFuel);
            }
        }catch(Exception e){}

        // Turning back into an item needs an online driver and a live helicopter, plus either the
        // config flag without the override permission or the exit event's flag. The driver must
        // also match field 2 of the main stand's name or hold the owner override.
        if(p.isOnline() && !isDead && ((pl.removeOnDismountMap.get(VehicleType.HELICOPTER) && !p.hasPermission("Helicopters.overrideRemoveOnDismount")) || vE.removeOnDismountSet())) {
            try {
                String[] ss = mainStand.getCustomName().split(";");
                if(p.getUniqueId().toString().equals(ss[2]) || p.hasPermission("Helicopters.overrideOwner")){
                    // Health is read before remove(), and health and fuel go onto the item only
                    // when either feature is enabled.
                    double cHealth = mainStand.getHealth();
                    remove();
                    if(!pl.vehicleHealthEnabled && !pl.fuelEnabled)
                        VehicleType.HELICOPTER.getVehicleManager().giveItem(p, helicopterT.getName(), super.getInventory().getContents());
                    else
                        VehicleType.HELICOPTER.getVehicleManager().giveItem(p, helicopterT.getName(), cHealth, EntityUtils.getCurrentFuel(mainStand, helicopterT), super.getInventory().getContents());
                }
            }catch(Exception e){}
        }

    }  

    /**
     * Summons a missile from the helicopter
     */
    @SuppressWarnings("deprecation")
    public void launchMissile() {
        // The missile spawns 3 blocks ahead horizontally, with Y shifted by the facing pitch, and
        // only into a non-solid block. It inherits the helicopter's horizontal velocity so it does
        // not lag behind a moving helicopter.
        Location location = mainStand.getLocation().clone();
        location.add(location.getDirection().multiply(new Vector(3,1,3)));
        if(!location.getBlock().getType().isSolid()) {
            Fireball fb = (Fireball) location.getWorld().spawnEntity(location, EntityType.FIREBALL);
            fb.setShooter(p);
            fb.setIsIncendiary(true);
            fb.setDirection(mainStand.getLocation().getDirection().add(mainStand.getVelocity()).setY(0));
            fb.setYield(helicopterT.getMissilePower());
            Vector v = mainStand.getVelocity();
            v.setY(0);        
            fb.setVelocity(fb.getVelocity().add(v));
            if(pl.soundsEnabled)
                mainStand.getWorld().playSound(mainStand.getLocation(), Sound.ENTITY_DRAGON_FIREBALL_EXPLODE, pl.helicopterMissileLaunchVolume, 1);
        }
    }

    @Override
    public void remove() {
        // Safe to call after dismounted, since the task is cancelled only while TaskID is not -1.
        for(ArmorStand stand : stands) {
            stand.remove();
        }
        seatStand.remove();
        mainStand.remove();
        if(TaskID != -1) {
            Bukkit.getScheduler().cancelTask(TaskID);
            TaskID = -1;
        }
    }


    /**
     * Sees if the helicopter will collide with the given material and location
     * @param type the material type
     * @param loc the location
     * @return true if it will collide, false otherwise
     */
    private boolean collide(Material type, Location loc) {
        double yLoc = loc.getY();
        double yInt = Math.floor(yLoc);
        // On the ground with a fractional height of 0.5 or more (e.g. Y 64.5 on a slab), nothing
        // counts as a collision; flooring gives Y 64.5 a yInt of 64 and a difference of 0.5.
        if(Math.abs(yLoc - yInt) >= 0.5 && mainStand.isOnGround()) return false;
        // Occluding blocks, glass, stained glass and redstone blocks count as obstacles; anything
        // else lets the helicopter pass.
        if(type.isOccluding()) {
            return true;
        } else if(type == Material.GLASS || type.toString().endsWith("_STAINED_GLASS") || type == Material.REDSTONE_BLOCK) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void damage(double damage) {
        // E.g. with health 30, a hit of 10 sets health 20, while a hit of 30 or more destroys the
        // helicopter; hits during the cooldown are ignored.
        if(lastDamageTicks == 10) {
            lastDamageTicks = 0;
            double cHealth = mainStand.getHealth();
            if(cHealth-damage <= 0)
                die();
            else setHealth(cHealth-damage);
        }
    }

    @Override
    public void setHealth(double health) {
        // Health between 0 and 1 is stored as 1. The seat stand shows the fraction of max health
        // on a 20 scale: 20 of 40 gives 10.
        if(health <= 0) die();
        else {
            if(health < 1)
                mainStand.setHealth(1);
            else mainStand.setHealth(health); 
            double healthPercentage = health / helicopterT.getMaxHealth();
            seatStand.setHealth(20 * healthPercentage);
        }
    }

    /**
     * Set only by die; it stops dismounted from reseating the driver and from giving the item
     * back.
     */
    private boolean isDead = false;

    /**
     * The helicopter dies
     */
    private void die() {
        // Storage is dropped at the driver before dismounted runs; because isDead is already true,
        // dismounted neither reseats nor returns the item, and remove then deletes the stands.
        isDead = true;
        Location loc = mainStand.getLocation().clone();
        loc.getWorld().spawnParticle(Particle.EXPLOSION_HUGE, loc, 1);
        p.sendMessage(pl.getLang().getValue("helicopter-destroyed"));
        if(pl.soundsEnabled)
            loc.getWorld().playSound(loc, Sound.ENTITY_GENERIC_EXPLODE, pl.helicopterExplodeVolume, 1);
        if(pl.playerVehicles.containsKey(p))
            pl.playerVehicles.remove(p);
        if(pl.storageEnabledMap.get(getType())){
            super.dropItems(p.getLocation());
        }
        dismounted();
        remove();
    }

    @Override
    public VehicleType getType() {
        return VehicleType.HELICOPTER;
    }


    @Override
    public void onDriverLeftClick() {  
    }


    @Override
    public void onDriverRightClick() {     
        // A fire charge in the main hand is checked before the off hand. Outside creative mode one
        // charge is consumed, and a missile is launched. Without a charge, the click opens storage
        // when storage is enabled for helicopters.
        ItemStack mainHand = p.getInventory().getItemInMainHand();
        ItemStack offHand = p.getInventory().getItemInOffHand();
        boolean missile = false;
        if(mainHand != null && mainHand.getType() == Material.FIRE_CHARGE && p.hasPermission("Helicopter.fireMissile")) {
            if(p.getGameMode() != GameMode.CREATIVE) {
                if(mainHand.getAmount() > 1) {
                    mainHand.setAmount(mainHand.getAmount() -1);
                    p.getInventory().setItemInMainHand(mainHand);
                } else {
                    p.getInventory().setItemInMainHand(new ItemStack(Material.AIR));
                }
                p.updateInventory();
            }
            missile = true;
        } else {
            if(offHand != null && offHand.getType() == Material.FIRE_CHARGE && p.hasPermission("Helicopter.fireMissile")) {
                if(p.getGameMode() != GameMode.CREATIVE) {
                    if(offHand.getAmount() > 1) {
                        offHand.setAmount(offHand.getAmount() -1);
                        p.getInventory().setItemInOffHand(offHand);
                    } else {
                        p.getInventory().setItemInOffHand(new ItemStack(Material.AIR));
                    }
                    p.updateInventory();
                }
                missile = true;
            }
        }
        if(missile) {
            launchMissile();
        } else {
            if(pl.storageEnabledMap.get(getType())){
                super.openStorage(p);
            }
        }
    }

    @Override
    public void setFuel(double fuel) {
        // The running task reads this value; setting 0 while fuel is enabled blocks all input on
        // the next run.
        this.currentFuel = fuel;
    }

    @Override
    public double getFuel() {
        return this.currentFuel;
    }

    @Override
    public List<Player> getRidingPlayers() {
        ArrayList<Player> lst = new ArrayList<Player>();
        // Only the driver is listed, since the seat stand carries a single rider.
        lst.add(p);
        return lst;
    }

    @Override
    public long getInteractBlockingTime() {
        return 20L;
    }
    
    /**
     * Lets the anonymous task pass the helicopter to VehicleCollideEvent, where this would refer
     * to the Runnable.
     */
    public Vehicle getInstance() {
        return this;
    }


}
