/*
 * Serves as the plugin's entry point. It checks for Spigot, registers the event listeners and
 * managers, and reads config.yml into the public maps and fields that other classes reach through
 * getPlugin(). Bukkit calls onLoad first, which sets the static plugin and language references and
 * the package separator. It then calls onEnable, which wires up the listeners, the inventory
 * manager and the shop, and fills the per-type subtype lists through loadConfiguration. The
 * command handler looks those lists up to give items, open shops and list names. A reload
 * dismounts every ridden vehicle, resets shared state, re-reads the file and rebuilds everything
 * in the same order.
 */
package es.zentevia.vehicles;

import es.zentevia.vehicles.beans.Language;
import es.zentevia.vehicles.enums.VehicleType;
import es.zentevia.vehicles.interfaces.Vehicle;
import es.zentevia.vehicles.interfaces.VehicleSubType;
import es.zentevia.vehicles.listeners.EventListener;
import es.zentevia.vehicles.manager.ShopManager;
import es.zentevia.vehicles.manager.VehicleInventoryManager;
import es.zentevia.vehicles.utils.CustomHeadCreator;
import es.zentevia.vehicles.utils.EntityUtils;
import es.zentevia.vehicles.utils.Reflection;
import es.zentevia.vehicles.vehicletypes.BikeType;
import es.zentevia.vehicles.vehicletypes.BroomType;
import es.zentevia.vehicles.vehicletypes.CarType;
import es.zentevia.vehicles.vehicletypes.DrillType;
import es.zentevia.vehicles.vehicletypes.HelicopterType;
import es.zentevia.vehicles.vehicletypes.HoverBikeType;
import es.zentevia.vehicles.vehicletypes.MechaType;
import es.zentevia.vehicles.vehicletypes.ParachuteType;
import es.zentevia.vehicles.vehicletypes.PlaneType;
import es.zentevia.vehicles.vehicletypes.RacingCarType;
import es.zentevia.vehicles.vehicletypes.RaftType;
import es.zentevia.vehicles.vehicletypes.SportBikeType;
import es.zentevia.vehicles.vehicletypes.SubmarineType;
import es.zentevia.vehicles.vehicletypes.TankType;
import es.zentevia.vehicles.vehicletypes.TractorType;
import es.zentevia.vehicles.vehicletypes.TrainType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.DyeColor;
import org.bukkit.Material;
import org.bukkit.block.banner.Pattern;
import org.bukkit.block.banner.PatternType;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BannerMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Holds the shared runtime and configuration state as public fields. The static pl and lang let
 * other classes reach the single loaded instance without passing it around.
 */
public class VehiclesMain extends JavaPlugin {

	private final String authorComment1 = "----------------HEY! WELCOME TO THE CODE-------------------------------";
	private final String authorComment2 = "Let me remind you that distribution of code goes against";
	private final String authorComment3 = "the plugin TOS and you could lose the access to the plugin.";
	private final String authorComment4 = "10€ Is a fair price for all the work you'll be able to see here.";
	private final String authorComment5 = "It's not only about coding it's about the work of people doing all the vehicle";
	private final String authorComment6 = "designs.";
	private final String authorComment7 = "However if you are just a developer trying to learn you are welcome.";
	
	
	
	
	
	//Config maps
	public HashMap<VehicleType, List<VehicleSubType>> vehicleSubTypesMap = new HashMap<VehicleType, List<VehicleSubType>>();
	/**
	 * World names copied from the allowedWorlds list. loadConfiguration only appends to this list,
	 * so a reload must replace it first through clearConfiguration, or every name would appear
	 * twice.
	 */
	public ArrayList<String> allowedWorlds = new ArrayList<String>();
	/**
	 * The vehicle each player is currently riding. getPlayerVehicle returns null for a player with
	 * no entry. onDisable and the reload command dismount every value in this map.
	 */
	public HashMap<Player, Vehicle> playerVehicles = new HashMap<Player, Vehicle>();
	public HashMap<String, Vehicle> damageMap = new HashMap<String, Vehicle>();
	/**
	 * Per-type shop switch read by handleShopCommand. A type with no entry is treated as disabled.
	 * Within this class the map is only read and replaced, never filled.
	 */
	public HashMap<VehicleType, Boolean> shopEnabledMap = new HashMap<VehicleType, Boolean>();
	/**
	 * The inventory that a type's shop command opens. It is looked up only after shopEnabledMap
	 * reports that type's shop as on.
	 */
	public HashMap<VehicleType, Inventory> shopInventoryMap = new HashMap<VehicleType, Inventory>();
	/**
	 * Filled from remove<ConfigName>OnRiderDie keys in loadConfiguration. A type whose key is
	 * absent gets no entry at all rather than a false value.
	 */
	public HashMap<VehicleType, Boolean> removeOnRiderDieMap = new HashMap<VehicleType, Boolean>();
	/**
	 * Filled from remove<ConfigName>OnDismount keys. As with the rider-death map, an absent key
	 * leaves that type without an entry.
	 */
	public HashMap<VehicleType, Boolean> removeOnDismountMap = new HashMap<VehicleType, Boolean>();
	/**
	 * Filled from enable<ConfigName>Storage keys. Types without the key have no entry.
	 */
	public HashMap<VehicleType, Boolean> storageEnabledMap = new HashMap<VehicleType, Boolean>();
	/**
	 * Maps fuel items to the amount of fuel each one gives. Each key is a one-item stack with the
	 * configured display name and lore applied. ItemStack equality compares type, amount and meta,
	 * so two config entries that build equal stacks keep only the amount written last.
	 */
	public HashMap<ItemStack, Integer> materialFuelValues = new HashMap<>();
	public HashMap<VehicleType, ItemStack> vehicleModels = new HashMap<>();

	//Config variables
	public boolean soundsEnabled = true;
	
	/**
	 * Sound volumes start from these defaults. Each one that loadConfiguration reads is replaced
	 * by the config key of the same name, read as a double and narrowed to float.
	 */
	public float bikeJumpVolume = 1;
	public float bikeEngineVolume = 1;
	public float bikeExplodeVolume = 1;
	
	public float broomExplodeVolume = 1;
	
	public float carEngineVolume = 1;
	public float carExplodeVolume = 1;
	public float carHornVolume = 8;
	
	public float helicopterEngineVolume = 2;
	public float helicopterMissileLaunchVolume = 1;
	public float helicopterExplodeVolume = 1;	
	
	public float hoverBikeEngineVolume = 2;
	public float hoverBikeExplodeVolume = 1;	
	
	public float parachuteExplodeVolume = 1;	
	
	public float planeEngineVolume = 2;
	public float planeBombDropVolume = 1;	
	public float planeExplodeVolume = 1;	
	
	public float raftExplodeVolume = 1;		
	
	public float submarineBaseVolume = 2;
	public float submarineExplodeVolume = 1;		
	
	public float tankEngineVolume = 2;
	public float tankMissileLaunchVolume = 1;
	public float tankExplodeVolume = 1;
	
	public float trainBaseVolume = 1;
	public float trainHornVolume = 7;
	public float trainExplodeVolume = 1;
	
	public float sportBikeJumpVolume = 1;
	public float sportBikeEngineVolume = 1;
	public float sportBikeExplodeVolume = 1;
	
	public float racingCarEngineVolume = 1;
	public float racingCarExplodeVolume = 1;
	public float racingCarHornVolume = 8;	
	
	public float drillEngineVolume = 2;
	public float drillBreakVolume = 1;
	public float drillExplodeVolume = 1;	
		
	public float tractorEngineVolume = 1.5f;
	public float tractorExplodeVolume = 1;	
	
	public float mechaEngineVolume = 1.5f;
	public float mechaThrustVolume = 1.5f;
	public float mechaExplodeVolume = 1;	
	public float mechaGunVolume = 1.5f;
	public float mechaHookVolume = 1.5f;
	public float mechaBlockGrabVolume = 1;
	
	
	public boolean particlesEnabled = true;
	public boolean keepVehicleMomentum = true;		
	public boolean vehicleHealthEnabled = true;	
	public boolean transferDamageToRider = true;
	/**
	 * A scale factor taken from damageTransferMultiplier when that key is present. This class
	 * applies no range check to it.
	 */
	public double damageTransferMultiplier = 1;
	
	public boolean fuelEnabled = true;
	public boolean fuelBarEnabled = true;
	/**
	 * Starts at 2, and clearConfiguration sets it back to 2. The config value is taken as an int
	 * with no range check. iconFuelBarSize below follows the same pattern with 20.
	 */
	public int fuelBarType = 2;
	public int iconFuelBarSize = 20;
	public boolean trainAffectByPoweredRails = true;
	public boolean removeProjectileOnHit = true;
	
	public boolean allowShulkersInVehicleStorage = false;
	
		
	
	//Dependencies
	private static Plugin pl;
	/**
	 * Created in onLoad. Its load() runs at the start of every loadConfiguration, so messages are
	 * refreshed on each reload before the per-type messages are used.
	 */
	private static Language lang;
	
	public static String packageSeparator = "_";
	
	/**
	 * Players whose interaction is temporarily blocked. blockInteract adds a player and schedules
	 * removal; hasInteractBlocked tests membership. Because this is a list, contains and remove
	 * scan it linearly.
	 */
	private ArrayList<Player> blockedInteract = new ArrayList<Player>();
	
	/**
	 * Created and registered as a listener in onEnable, so it is null before that and whenever the
	 * Spigot check fails.
	 */
	private VehicleInventoryManager inventoryManager;
	
	/**
	 * Created in onEnable. Its configuration is loaded through loadShop a tick later and cleared
	 * by the reload command before the config is re-read.
	 */
	private ShopManager shop;
	
	private EventListener listener;

	/**
	 * Steps run in this order: Spigot check, main listener, default config file, inventory
	 * manager, reflection setup, shop, then loadConfiguration. Each step relies on pl and lang
	 * having been set by onLoad.
	 */
	@Override
	public void onEnable() 
	{
		try 
		{
			// Loading this class only succeeds on a Spigot-based server. On a plain CraftBukkit
			// server it throws, and the catch below stops the setup.
			Class.forName("org.spigotmc.SpigotConfig");				
		}
		catch (Exception e)
		{
			System.out.println("Vehicles >> Spigot not found. Maybe you are using CraftBukkit instead? Disabling.");
			// Registers a small join listener under pl, so operators who log in later see the
			// problem in chat as well as in the console.
			Bukkit.getPluginManager().registerEvents(new Listener()
			{
				@EventHandler
				public void onJoin(PlayerJoinEvent event)
				{
					if(event.getPlayer().isOp())
					{
						event.getPlayer().sendMessage(ChatColor.RED + "Vehicles >> Spigot not found. Maybe you are using CraftBukkit instead, if so please use Spigot. The plugin was disabled.");
					}
				}				
			}, pl);
			// Leaves onEnable before any listener, manager or configuration is set up. Every map
			// stays empty and every manager field stays null.
			return;
		}
		
		// The listener receives this instance so its handlers can reach the shared maps and
		// settings.
		this.listener = new EventListener(this);
		Bukkit.getPluginManager().registerEvents(listener, this);
		
		File configFile = new File(this.getDataFolder(), "config.yml");
		
        // saveDefaultConfig copies the bundled config.yml into the data folder. It is called only
        // when no file exists there, so an edited file stays as it is.
        if(!configFile.exists()) 
        {
            this.saveDefaultConfig();
        }
               
        this.inventoryManager = new VehicleInventoryManager();
        // Registered under pl, which onLoad set to this same instance.
        Bukkit.getPluginManager().registerEvents(this.inventoryManager, pl);
        
        // packageSeparator here is the value set in onLoad, not the field initializer, because Bukkit
        // calls onLoad before onEnable.
        EntityUtils.initReflection(new String[] {VehiclesMain.packageSeparator});

        // The shop is created before loadShop is called so the deferred task has an object to load
        // into. It is registered as a listener right after.
        this.shop = new ShopManager();
        loadShop();
        Bukkit.getPluginManager().registerEvents(this.shop, pl);
             
        // Runs synchronously inside onEnable. The shop task scheduled just above runs on a later
        // tick, so it sees the subtype lists this call fills.
        this.loadConfiguration();
	}

	/**
	 * Hands shop.loadConfig to a synchronous task with delay 0. The scheduler runs that on the
	 * next server tick, after the caller (onEnable or the reload command) has finished
	 * loadConfiguration.
	 */
	public void loadShop()
	{
        this.getServer().getScheduler().scheduleSyncDelayedTask(pl, new Runnable() 
        {
            public void run() 
            {          
            	shop.loadConfig();
            }
        }, 0);
	}
	
	public EventListener getEventListener()
	{
		return this.listener;
	}
	

	
	/**
	 * Loads the data from the config into the different maps and variables.
	 */
	public void loadConfiguration()
	{	
		// Messages are loaded first, so any language lookup made later in the reload sees the new
		// values.
		lang.load();
		
		// Appends names without removing earlier ones. It relies on clearConfiguration having
		// replaced the list before a reload.
		if(this.getConfig().contains("allowedWorlds"))
		{
			for(String wn : this.getConfig().getStringList("allowedWorlds"))
			{
				allowedWorlds.add(wn);
			}
		}
		
		// Each global setting from here on changes only when its key is present. Otherwise it
		// keeps its current value, which is the field initializer on first load.
		if(this.getConfig().contains("vehicleHealthEnabled"))
		{
			vehicleHealthEnabled = this.getConfig().getBoolean("vehicleHealthEnabled");
		}	
		
		if(this.getConfig().contains("transferDamageToRider"))
		{
			transferDamageToRider = this.getConfig().getBoolean("transferDamageToRider");
		}
		
		if(this.getConfig().contains("damageTransferMultiplier"))
		{
			damageTransferMultiplier = this.getConfig().getDouble("damageTransferMultiplier");
		}		

		if(this.getConfig().contains("soundsEnabled"))
		{
			soundsEnabled = this.getConfig().getBoolean("soundsEnabled");
		}
		
		// YAML numbers are read as doubles and cast to float. For example, 1.5 in the config
		// becomes 1.5f here.
		if(this.getConfig().contains("bikeEngineVolume"))
		{
			bikeEngineVolume = (float) this.getConfig().getDouble("bikeEngineVolume");
		}
		
		if(this.getConfig().contains("bikeExplodeVolume"))
		{
			bikeExplodeVolume = (float) this.getConfig().getDouble("bikeExplodeVolume");
		}
		
		if(this.getConfig().contains("broomExplodeVolume"))
		{
			broomExplodeVolume = (float) this.getConfig().getDouble("broomExplodeVolume");
		}
		
		if(this.getConfig().contains("carEngineVolume"))
		{
			carEngineVolume = (float) this.getConfig().getDouble("carEngineVolume");
		}
		
		if(this.getConfig().contains("carExplodeVolume"))
		{
			carExplodeVolume = (float) this.getConfig().getDouble("carExplodeVolume");
		}
		
		if(this.getConfig().contains("carHornVolume"))
		{
			carHornVolume = (float) this.getConfig().getDouble("carHornVolume");
		}

		if(this.getConfig().contains("helicopterEngineVolume"))
		{
			helicopterEngineVolume = (float) this.getConfig().getDouble("helicopterEngineVolume");
		}
		
		if(this.getConfig().contains("helicopterMissileLaunchVolume"))
		{
			helicopterMissileLaunchVolume = (float) this.getConfig().getDouble("helicopterMissileLaunchVolume");
		}
		
		if(this.getConfig().contains("helicopterExplodeVolume"))
		{
			helicopterExplodeVolume = (float) this.getConfig().getDouble("helicopterExplodeVolume");
		}
		
		if(this.getConfig().contains("hoverBikeEngineVolume"))
		{
			hoverBikeEngineVolume = (float) this.getConfig().getDouble("hoverBikeEngineVolume");
		}
		
		if(this.getConfig().contains("hoverBikeExplodeVolume"))
		{
			hoverBikeExplodeVolume = (float) this.getConfig().getDouble("hoverBikeExplodeVolume");
		}
	
		if(this.getConfig().contains("parachuteExplodeVolume"))
		{
			parachuteExplodeVolume = (float) this.getConfig().getDouble("parachuteExplodeVolume");
		}
		
		if(this.getConfig().contains("planeEngineVolume"))
		{
			planeEngineVolume = (float) this.getConfig().getDouble("planeEngineVolume");
		}
		
		if(this.getConfig().contains("planeBombDropVolume"))
		{
			planeBombDropVolume = (float) this.getConfig().getDouble("planeBombDropVolume");
		}
		
		if(this.getConfig().contains("planeExplodeVolume"))
		{
			planeExplodeVolume = (float) this.getConfig().getDouble("planeExplodeVolume");
		}
		
		if(this.getConfig().contains("raftExplodeVolume"))
		{
			raftExplodeVolume = (float) this.getConfig().getDouble("raftExplodeVolume");
		}
	
		if(this.getConfig().contains("submarineBaseVolume"))
		{
			submarineBaseVolume = (float) this.getConfig().getDouble("submarineBaseVolume");
		}
	
		if(this.getConfig().contains("submarineExplodeVolume"))
		{
			submarineExplodeVolume = (float) this.getConfig().getDouble("submarineExplodeVolume");
		}	
		
		if(this.getConfig().contains("tankEngineVolume"))
		{
			tankEngineVolume = (float) this.getConfig().getDouble("tankEngineVolume");
		}
	
		if(this.getConfig().contains("tankMissileLaunchVolume"))
		{
			tankMissileLaunchVolume = (float) this.getConfig().getDouble("tankMissileLaunchVolume");
		}	
		
		if(this.getConfig().contains("tankExplodeVolume"))
		{
			tankExplodeVolume = (float) this.getConfig().getDouble("tankExplodeVolume");
		}
		
		if(this.getConfig().contains("trainBaseVolume"))
		{
			trainBaseVolume = (float) this.getConfig().getDouble("trainBaseVolume");
		}
			
		if(this.getConfig().contains("trainHornVolume"))
		{
			trainHornVolume = (float) this.getConfig().getDouble("trainHornVolume");
		}
		
		if(this.getConfig().contains("trainExplodeVolume"))
		{
			trainExplodeVolume = (float) this.getConfig().getDouble("trainExplodeVolume");
		}
		
		if(this.getConfig().contains("sportBikeJumpVolume"))
		{
			sportBikeJumpVolume = (float) this.getConfig().getDouble("sportBikeJumpVolume");
		}
		
		if(this.getConfig().contains("sportBikeEngineVolume"))
		{
			sportBikeEngineVolume = (float) this.getConfig().getDouble("sportBikeEngineVolume");
		}
		
		if(this.getConfig().contains("sportBikeExplodeVolume"))
		{
			sportBikeExplodeVolume = (float) this.getConfig().getDouble("sportBikeExplodeVolume");
		}

		if(this.getConfig().contains("racingCarEngineVolume"))
		{
			racingCarEngineVolume = (float) this.getConfig().getDouble("racingCarEngineVolume");
		}
		
		if(this.getConfig().contains("racingCarExplodeVolume"))
		{
			racingCarExplodeVolume = (float) this.getConfig().getDouble("racingCarExplodeVolume");
		}
		
		if(this.getConfig().contains("racingCarHornVolume"))
		{
			racingCarHornVolume = (float) this.getConfig().getDouble("racingCarHornVolume");
		}
		
		if(this.getConfig().contains("drillEngineVolume"))
		{
			drillEngineVolume = (float) this.getConfig().getDouble("drillEngineVolume");
		}
		
		if(this.getConfig().contains("drillBreakVolume"))
		{
			drillBreakVolume = (float) this.getConfig().getDouble("drillBreakVolume");
		}
		
		if(this.getConfig().contains("drillExplodeVolume"))
		{
			drillExplodeVolume = (float) this.getConfig().getDouble("drillExplodeVolume");
		}
		
		if(this.getConfig().contains("tractorEngineVolume"))
		{
			tractorEngineVolume = (float) this.getConfig().getDouble("tractorEngineVolume");
		}
		
		if(this.getConfig().contains("tractorExplodeVolume"))
		{
			tractorExplodeVolume = (float) this.getConfig().getDouble("tractorExplodeVolume");
		}
		
		if(this.getConfig().contains("mechaEngineVolume"))
		{
			mechaEngineVolume = (float) this.getConfig().getDouble("mechaEngineVolume");
		}
		
		if(this.getConfig().contains("mechaThrustVolume"))
		{
			mechaThrustVolume = (float) this.getConfig().getDouble("mechaThrustVolume");
		}
				
		if(this.getConfig().contains("mechaExplodeVolume"))
		{
			mechaExplodeVolume = (float) this.getConfig().getDouble("mechaExplodeVolume");
		}
		
		if(this.getConfig().contains("mechaGunVolume"))
		{
			mechaGunVolume = (float) this.getConfig().getDouble("mechaGunVolume");
		}
		
		if(this.getConfig().contains("mechaHookVolume"))
		{
			mechaHookVolume = (float) this.getConfig().getDouble("mechaHookVolume");
		}
		
		if(this.getConfig().contains("mechaBlockGrabVolume"))
		{
			mechaBlockGrabVolume = (float) this.getConfig().getDouble("mechaBlockGrabVolume");
		}
		
		if(this.getConfig().contains("particlesEnabled"))
		{
			particlesEnabled = this.getConfig().getBoolean("particlesEnabled");
		}
		if(this.getConfig().contains("trainAffectByPoweredRails"))
		{
			trainAffectByPoweredRails = this.getConfig().getBoolean("trainAffectByPoweredRails");
		}		
		if(this.getConfig().contains("removeProjectileOnHit"))
		{
			removeProjectileOnHit = this.getConfig().getBoolean("removeProjectileOnHit");
		}
		if(this.getConfig().contains("allowShulkersInVehicleStorage"))
		{
			allowShulkersInVehicleStorage = this.getConfig().getBoolean("allowShulkersInVehicleStorage");
		}		
		// Fuel items are parsed only when fuelEnabled is present and true. With fuel disabled,
		// materialFuelValues stays as clearConfiguration left it, which is empty.
		if(this.getConfig().contains("fuelEnabled"))
		{
			fuelEnabled = this.getConfig().getBoolean("fuelEnabled");
			
			if(fuelEnabled)
			{
				if(this.getConfig().contains("fuelMaterialValues"))
				{
					// Each child key is only a label grouping one fuel entry. For example,
					// fuelMaterialValues.coal.material and fuelMaterialValues.coal.fuel-amount
					// together describe one item.
					for(String mtlConfigName : this.getConfig().getConfigurationSection("fuelMaterialValues").getKeys(false))
					{
						String materialName = this.getConfig().getString("fuelMaterialValues." + mtlConfigName + ".material");
						Material mtl = null;
						try
						{
							// An unknown or missing name is logged and skipped.
							mtl = Material.valueOf(materialName);
						}
						catch(IllegalArgumentException | NullPointerException e)
						{
							System.out.println("Vehicles >> Invalid fuel material " + materialName);
							continue;
						}
						// Read without checking that the key is present, so whatever getInt
						// returns for an absent key becomes the fuel amount.
						int fuelAmount = this.getConfig().getInt("fuelMaterialValues." + mtlConfigName + ".fuel-amount");
						
						String displayname = null;
						// The display name is applied only when displayName is present and
						// displayNameRequired is true. In every other case the item keeps its
						// plain name.
						if(this.getConfig().contains("fuelMaterialValues." + mtlConfigName + ".displayName"))
						{
							if(this.getConfig().getBoolean("fuelMaterialValues." + mtlConfigName + ".displayNameRequired"))
							{
								displayname = this.getConfig().getString("fuelMaterialValues." + mtlConfigName + ".displayName", null);
							}
						}
						
						List<String> lore = null;
						// Lore works the same way: it needs both the lore list and loreRequired
						// set to true.
						if(this.getConfig().contains("fuelMaterialValues." + mtlConfigName + ".lore"))
						{
							if(this.getConfig().getBoolean("fuelMaterialValues." + mtlConfigName + ".loreRequired"))
							{
								lore = this.getConfig().getStringList("fuelMaterialValues." + mtlConfigName + ".lore");
							}
						}
						
						ItemStack matItem = new ItemStack(mtl, 1);
						ItemMeta matMeta = matItem.getItemMeta();
						if(displayname != null)
						{
							// Turns legacy colour codes into real ones by replacing every '&' with
							// the section sign. For example, "&6Fuel" becomes "§6Fuel".
							matMeta.setDisplayName(displayname.replace("&", ChatColor.COLOR_CHAR + ""));
						}
						// An empty lore list is treated like no lore, so the meta keeps no lore
						// lines.
						if(lore != null && lore.size() > 0)
						{
							List<String> loreaux = new ArrayList<String>();
							for(String l : lore)
							{
								loreaux.add(l.replace("&", ChatColor.COLOR_CHAR + ""));
							}
							matMeta.setLore(loreaux);
						}
						// getItemMeta hands back a copy, so the edited meta has to be written back
						// before the stack is used as a map key.
						matItem.setItemMeta(matMeta);
						materialFuelValues.put(matItem, fuelAmount);
					}
				}
			}
		}	
		if(this.getConfig().contains("fuelBarEnabled"))
		{
			fuelBarEnabled = this.getConfig().getBoolean("fuelBarEnabled");
		}
		if(this.getConfig().contains("fuelBarType"))
		{
			fuelBarType = this.getConfig().getInt("fuelBarType");
		}
		if(this.getConfig().contains("iconFuelBarSize"))
		{
			iconFuelBarSize = this.getConfig().getInt("iconFuelBarSize");
		}	
		if(this.getConfig().contains("keepVehicleMomentum"))
		{
			keepVehicleMomentum = this.getConfig().getBoolean("keepVehicleMomentum");
		}	
		
		// Builds per-type keys from getConfigName(). A name of X yields removeXOnRiderDie,
		// removeXOnDismount and enableXStorage.
		for(VehicleType vt : VehicleType.values())
		{
			if(this.getConfig().contains("remove" + vt.getConfigName() + "OnRiderDie"))
			{
				removeOnRiderDieMap.put(vt, this.getConfig().getBoolean("remove" + vt.getConfigName() + "OnRiderDie"));
			}
			if(this.getConfig().contains("remove" + vt.getConfigName() + "OnDismount"))
			{
				removeOnDismountMap.put(vt, this.getConfig().getBoolean("remove" + vt.getConfigName() + "OnDismount"));
			}
			if(this.getConfig().contains("enable" + vt.getConfigName() + "Storage"))
			{
				storageEnabledMap.put(vt, this.getConfig().getBoolean("enable" + vt.getConfigName() + "Storage"));
			}
		}
		
		// Every vehicle section below follows one pattern. It builds a fresh list, turns each
		// child key into one subtype, and catches any exception so that one broken entry is logged
		// and skipped while the rest still load. The list is stored under its VehicleType only
		// when the section exists.
		if(this.getConfig().contains("bikes"))
		{
			List<VehicleSubType> subTypes = new ArrayList<VehicleSubType>();		
			
			// The child key becomes the subtype's name and is passed to the constructor. The give,
			// get and lookup methods later match typed names against it exactly.
			for(String key : this.getConfig().getConfigurationSection("bikes").getKeys(false))
			{			
				try
				{														
					// Bikes resolve materials with Material.getMaterial, which returns null for an
					// unknown name. The other sections use Material.valueOf, which throws
					// IllegalArgumentException instead.
					Material seatMtl = Material.getMaterial(this.getConfig().getString("bikes." + key + ".seatMaterial"));		
					String wheelsHD = this.getConfig().getString("bikes." + key + ".wheelsUrl");
					Material backMtl = Material.getMaterial(this.getConfig().getString("bikes." + key + ".backMaterial"));
					double maxSpeed = this.getConfig().getDouble("bikes." + key + ".maxSpeed");
					// The key is spelled acelerationValue in every section that reads an
					// acceleration, except mechas, which reads accelerationValue.
					double accelerationValue = this.getConfig().getDouble("bikes." + key + ".acelerationValue");
					// If displayName resolves to no value, getString gives null and replace
					// throws. The catch then drops this one bike.
					String displayName = this.getConfig().getString("bikes." + key + ".displayName").replace("&", String.valueOf(ChatColor.COLOR_CHAR));
					double maxHealth = this.getConfig().getDouble("bikes." + key + ".maxHealth");
					// permission stays null when the key is absent, and the subtype receives null
					// in that case.
					String permission = null;
					if(this.getConfig().contains("bikes." + key + ".permission"))
					{
						permission = this.getConfig().getString("bikes." + key + ".permission");
					}
					int fuelCapacity = this.getConfig().getInt("bikes." + key + ".fuelCapacity");
					double fuelWasteSpeed = this.getConfig().getDouble("bikes." + key + ".fuelWasteSpeed");
					
					ItemStack seatItem = new ItemStack(seatMtl, 1);
					// Builds the wheel item from the wheelsUrl string. Any exception thrown while
					// building it drops this bike through the catch below.
					ItemStack wheelItem = CustomHeadCreator.createItemStack(wheelsHD);
					ItemStack backLampItem = new ItemStack(backMtl, 1);
					
					BikeType bt = new BikeType(seatItem, wheelItem, backLampItem, maxSpeed, key, displayName, accelerationValue, maxHealth, permission, fuelCapacity, fuelWasteSpeed);
					
					subTypes.add(bt);														
				}
				catch(Exception e)
				{
					System.out.println("Vehicles >> An error ocurred while loading bike type " + key);
				}						
			}
			
			// Replaces any earlier BIKE list. The list is empty, not absent, when the section
			// exists but every entry failed.
			vehicleSubTypesMap.put(VehicleType.BIKE, subTypes);
		}
		
		if(this.getConfig().contains("cars"))
		{
			List<VehicleSubType> subTypes = new ArrayList<VehicleSubType>();		
			
			for(String key : this.getConfig().getConfigurationSection("cars").getKeys(false))
			{			
				try
				{														
					// valueOf throws for an unknown or missing material name, which sends this car
					// to the catch and skips it.
					Material mainMtl = Material.valueOf(this.getConfig().getString("cars." + key + ".mainMaterial"));		
					String wheelsHD = this.getConfig().getString("cars." + key + ".wheelsUrl");
					String lightsHD = this.getConfig().getString("cars." + key + ".frontLightsUrl");
					String backLightsHD = this.getConfig().getString("cars." + key + ".backLightsUrl");
					String steeringWheelHD = this.getConfig().getString("cars." + key + ".steelUrl");
					double maxSpeed = this.getConfig().getDouble("cars." + key + ".maxSpeed");
					double maxBackSpeed = this.getConfig().getDouble("cars." + key + ".maxBackSpeed");
					double accelerationValue = this.getConfig().getDouble("cars." + key + ".acelerationValue");
					String displayName = this.getConfig().getString("cars." + key + ".displayName").replace("&", String.valueOf(ChatColor.COLOR_CHAR));
					double maxHealth = this.getConfig().getDouble("cars." + key + ".maxHealth");
					String permission = null;
					if(this.getConfig().contains("cars." + key + ".permission"))
					{
						permission = this.getConfig().getString("cars." + key + ".permission");
					}
					int fuelCapacity = this.getConfig().getInt("cars." + key + ".fuelCapacity");
					double fuelWasteSpeed = this.getConfig().getDouble("cars." + key + ".fuelWasteSpeed");
					
					ItemStack mainItem = new ItemStack(mainMtl, 1);
					ItemStack wheelItem = CustomHeadCreator.createItemStack(wheelsHD);
					ItemStack lightsItem = CustomHeadCreator.createItemStack(lightsHD);
					ItemStack backLightsItem = CustomHeadCreator.createItemStack(backLightsHD);
					ItemStack steeringWheelItem = CustomHeadCreator.createItemStack(steeringWheelHD);
										
					CarType bt = new CarType(mainItem, wheelItem, lightsItem, backLightsItem, steeringWheelItem, maxSpeed, maxBackSpeed, key, displayName, accelerationValue, maxHealth, permission, fuelCapacity, fuelWasteSpeed);
					
					subTypes.add(bt);														
				}
				catch(Exception e)
				{
					System.out.println("Vehicles >> An error ocurred while loading car type " + key);
				}						
			}
			
			vehicleSubTypesMap.put(VehicleType.CAR, subTypes);
		}
		
		// Trains build all three visual parts from URL strings. No plain material is read here.
		if(this.getConfig().contains("trains"))
		{
			List<VehicleSubType> subTypes = new ArrayList<VehicleSubType>();		
			
			for(String key : this.getConfig().getConfigurationSection("trains").getKeys(false))
			{			
				try
				{														
					String wheelsHD = this.getConfig().getString("trains." + key + ".wheelsUrl");
					String headLampHD = this.getConfig().getString("trains." + key + ".frontLightUrl");
					String chimneyHD = this.getConfig().getString("trains." + key + ".chimneyUrl");
					double maxSpeed = this.getConfig().getDouble("trains." + key + ".maxSpeed");
					double accelerationValue = this.getConfig().getDouble("trains." + key + ".acelerationValue");
					String displayName = this.getConfig().getString("trains." + key + ".displayName").replace("&", String.valueOf(ChatColor.COLOR_CHAR));
					double maxHealth = this.getConfig().getDouble("trains." + key + ".maxHealth");
					String permission = null;
					if(this.getConfig().contains("trains." + key + ".permission"))
					{
						permission = this.getConfig().getString("trains." + key + ".permission");
					}
					int fuelCapacity = this.getConfig().getInt("trains." + key + ".fuelCapacity");
					double fuelWasteSpeed = this.getConfig().getDouble("trains." + key + ".fuelWasteSpeed");
										
					ItemStack wheelItem = CustomHeadCreator.createItemStack(wheelsHD);
					ItemStack lampItem = CustomHeadCreator.createItemStack(headLampHD);
					ItemStack chimneyItem = CustomHeadCreator.createItemStack(chimneyHD);
										
					TrainType tt = new TrainType(wheelItem, lampItem, chimneyItem, maxSpeed, key, displayName, accelerationValue, maxHealth, permission,fuelCapacity, fuelWasteSpeed);
					
					subTypes.add(tt);														
				}
				catch(Exception e)
				{
					System.out.println("Vehicles >> An error ocurred while loading train type " + key);
				}						
			}
			
			vehicleSubTypesMap.put(VehicleType.TRAIN, subTypes);
		}
		
		if(this.getConfig().contains("rafts"))
		{
			List<VehicleSubType> subTypes = new ArrayList<VehicleSubType>();		
			
			for(String key : this.getConfig().getConfigurationSection("rafts").getKeys(false))
			{			
				try
				{
					double maxSpeed = this.getConfig().getDouble("rafts." + key + ".maxSpeed");
					double accelerationValue = this.getConfig().getDouble("rafts." + key + ".acelerationValue");
					String displayName = this.getConfig().getString("rafts." + key + ".displayName").replace("&", String.valueOf(ChatColor.COLOR_CHAR));
					
					// Each raft starts from a white banner, and the configured layers are added on
					// top in list order.
					ItemStack bannerItem = new ItemStack(Material.WHITE_BANNER);
					BannerMeta bannerMeta = (BannerMeta) bannerItem.getItemMeta();
					// getList gives null when bannerLayers is missing, and iterating null throws.
					// That drops the raft.
					for(Object ls : this.getConfig().getList("rafts." + key + ".bannerLayers"))
					{
						String lt = ls.toString();
						// Each layer is written as DYECOLOR-PATTERNTYPE. For example,
						// RED-STRIPE_TOP gives DyeColor.RED and PatternType.STRIPE_TOP. A string
						// without '-' fails on fragments[1], and an unknown name fails in valueOf;
						// either way the whole raft is skipped.
						String[] fragments = lt.split("-");
						DyeColor c = DyeColor.valueOf(fragments[0]);
						PatternType pt = PatternType.valueOf(fragments[1]);
						bannerMeta.addPattern(new Pattern(c,pt));
					}
					bannerItem.setItemMeta(bannerMeta);
															
					// Rafts read no fuel keys, and their constructor takes no fuel arguments.
					double maxHealth = this.getConfig().getDouble("rafts." + key + ".maxHealth");
					String permission = null;
					if(this.getConfig().contains("rafts." + key + ".permission"))
					{
						permission = this.getConfig().getString("rafts." + key + ".permission");
					}
					
					RaftType rt = new RaftType(bannerItem, maxSpeed, key, displayName, accelerationValue, maxHealth, permission);
					
					subTypes.add(rt);														
				}
				catch(Exception e)
				{
					System.out.println("Vehicles >> An error ocurred while loading raft type " + key);
				}						
			}
			
			vehicleSubTypesMap.put(VehicleType.RAFT, subTypes);
		}
		
		if(this.getConfig().contains("planes"))
		{
			List<VehicleSubType> subTypes = new ArrayList<VehicleSubType>();		
			
			for(String key : this.getConfig().getConfigurationSection("planes").getKeys(false))
			{			
				try
				{														
					Material mainMaterial = Material.valueOf(this.getConfig().getString("planes." + key + ".mainMaterial"));		
					String wheelsHD = this.getConfig().getString("planes." + key + ".wheelsUrl");
					Material wingsMaterial = Material.valueOf(this.getConfig().getString("planes." + key + ".wingsMaterial"));
					double maxSpeed = this.getConfig().getDouble("planes." + key + ".maxSpeed");
					double acelerationValue = this.getConfig().getDouble("planes." + key + ".acelerationValue");
					double takeOffSpeed = this.getConfig().getDouble("planes." + key + ".takeOffSpeed");
					// Goes through toString so that both integer and decimal YAML values parse.
					// For example, 4 becomes "4" and then 4.0f. A missing key makes get return
					// null, and toString then throws, which drops the plane.
					float bombPower = Float.parseFloat(this.getConfig().get("planes." + key + ".bombPower").toString());
					String displayName = this.getConfig().getString("planes." + key + ".displayName").replace("&", String.valueOf(ChatColor.COLOR_CHAR));
					double maxHealth = this.getConfig().getDouble("planes." + key + ".maxHealth");
					String permission = null;
					if(this.getConfig().contains("planes." + key + ".permission"))
					{
						permission = this.getConfig().getString("planes." + key + ".permission");
					}
					
					int fuelCapacity = this.getConfig().getInt("planes." + key + ".fuelCapacity");
					double fuelWasteSpeed = this.getConfig().getDouble("planes." + key + ".fuelWasteSpeed");	
					
					ItemStack mainItem = new ItemStack(mainMaterial, 1);
					ItemStack wheelItem = CustomHeadCreator.createItemStack(wheelsHD);
					ItemStack wingsItem = new ItemStack(wingsMaterial, 1);
															
					PlaneType pt = new PlaneType(mainItem, wheelItem, wingsItem, maxSpeed, key, displayName, acelerationValue, takeOffSpeed, bombPower, maxHealth, permission, fuelCapacity, fuelWasteSpeed);
					
					subTypes.add(pt);														
				}
				catch(Exception e)
				{
					System.out.println("Vehicles >> An error ocurred while loading plane type " + key);
				}						
			}
			
			vehicleSubTypesMap.put(VehicleType.PLANE, subTypes);
		}
		
		// Parachutes need two banners, each built from its own layer list in the
		// DYECOLOR-PATTERNTYPE format.
		if(this.getConfig().contains("parachutes"))
		{
			List<VehicleSubType> subTypes = new ArrayList<VehicleSubType>();		
			
			for(String key : this.getConfig().getConfigurationSection("parachutes").getKeys(false))
			{			
				try
				{
					double maxSpeed = this.getConfig().getDouble("parachutes." + key + ".maxSpeed");
					double accelerationValue = this.getConfig().getDouble("parachutes." + key + ".acelerationValue");
					String displayName = this.getConfig().getString("parachutes." + key + ".displayName").replace("&", String.valueOf(ChatColor.COLOR_CHAR));
					
					ItemStack baseBannerItem = new ItemStack(Material.WHITE_BANNER);
					BannerMeta baseBannerMeta = (BannerMeta) baseBannerItem.getItemMeta();
					// firstBannerLayers fills the base banner and secondBannerLayers fills the
					// point banner. A missing list for either one skips the parachute.
					for(Object ls : this.getConfig().getList("parachutes." + key + ".firstBannerLayers"))
					{
						String lt = ls.toString();
						String[] fragments = lt.split("-");
						DyeColor c = DyeColor.valueOf(fragments[0]);
						PatternType pt = PatternType.valueOf(fragments[1]);
						baseBannerMeta.addPattern(new Pattern(c,pt));
					}
					baseBannerItem.setItemMeta(baseBannerMeta);
					
					ItemStack pointBannerItem = new ItemStack(Material.WHITE_BANNER);
					BannerMeta pointBannerMeta = (BannerMeta) pointBannerItem.getItemMeta();
					for(Object ls : this.getConfig().getList("parachutes." + key + ".secondBannerLayers"))
					{
						String lt = ls.toString();
						String[] fragments = lt.split("-");
						DyeColor c = DyeColor.valueOf(fragments[0]);
						PatternType pt = PatternType.valueOf(fragments[1]);
						pointBannerMeta.addPattern(new Pattern(c,pt));
					}
					pointBannerItem.setItemMeta(pointBannerMeta);
					
					double maxHealth = this.getConfig().getDouble("parachutes." + key + ".maxHealth");
					String permission = null;
					if(this.getConfig().contains("parachutes." + key + ".permission"))
					{
						permission = this.getConfig().getString("parachutes." + key + ".permission");
					}
					
					// Like rafts, parachutes take no fuel values.
					ParachuteType pt = new ParachuteType(baseBannerItem, pointBannerItem, maxSpeed, key, displayName, accelerationValue, maxHealth, permission);
					
					subTypes.add(pt);														
				}
				catch(Exception e)
				{
					System.out.println("Vehicles >> An error ocurred while loading parachute type " + key);
				}						
			}
			
			vehicleSubTypesMap.put(VehicleType.PARACHUTE, subTypes);
		}
		
		if(this.getConfig().contains("helicopters"))
		{
			List<VehicleSubType> subTypes = new ArrayList<VehicleSubType>();		
			
			for(String key : this.getConfig().getConfigurationSection("helicopters").getKeys(false))
			{			
				try
				{
					double maxSpeed = this.getConfig().getDouble("helicopters." + key + ".maxSpeed");
					double acelerationValue = this.getConfig().getDouble("helicopters." + key + ".acelerationValue");
					// rotorSpeedValue is passed on unchanged; this class applies no range check.
					double rotorSpeedValue = this.getConfig().getDouble("helicopters." + key + ".rotorSpeedValue");
					Material mainMaterial = Material.valueOf(this.getConfig().getString("helicopters." + key + ".mainMaterial"));		
					String displayName = this.getConfig().getString("helicopters." + key + ".displayName").replace("&", String.valueOf(ChatColor.COLOR_CHAR));
					
					// The helix is a banner built the same way as raft banners, from the
					// helixBanners list.
					ItemStack helixItem = new ItemStack(Material.WHITE_BANNER);
					BannerMeta helixBannerMeta = (BannerMeta) helixItem.getItemMeta();
					for(Object ls : this.getConfig().getList("helicopters." + key + ".helixBanners"))
					{
						String lt = ls.toString();
						String[] fragments = lt.split("-");
						DyeColor c = DyeColor.valueOf(fragments[0]);
						PatternType pt = PatternType.valueOf(fragments[1]);
						helixBannerMeta.addPattern(new Pattern(c,pt));
					}
					helixItem.setItemMeta(helixBannerMeta);
					
										
					// Parsed through toString, like bombPower, so both 3 and 3.5 are accepted. A
					// missing key throws and drops the helicopter.
					float missilePower = Float.parseFloat(this.getConfig().get("helicopters." + key + ".missilePower").toString());
					
					double maxHealth = this.getConfig().getDouble("helicopters." + key + ".maxHealth");
					String permission = null;
					if(this.getConfig().contains("helicopters." + key + ".permission"))
					{
						permission = this.getConfig().getString("helicopters." + key + ".permission");
					}
					int fuelCapacity = this.getConfig().getInt("helicopters." + key + ".fuelCapacity");
					double fuelWasteSpeed = this.getConfig().getDouble("helicopters." + key + ".fuelWasteSpeed");
					
					ItemStack mainItem = new ItemStack(mainMaterial, 1);
					
					HelicopterType ht = new HelicopterType(mainItem, helixItem, maxSpeed, key, displayName, acelerationValue, rotorSpeedValue, missilePower, maxHealth, permission, fuelCapacity, fuelWasteSpeed);
					
					subTypes.add(ht);														
				}
				catch(Exception e)
				{
					System.out.println("Vehicles >> An error ocurred while loading helicopter type " + key);
				}						
			}
			
			vehicleSubTypesMap.put(VehicleType.HELICOPTER, subTypes);
		}
		
		if(this.getConfig().contains("tanks"))
		{
			List<VehicleSubType> subTypes = new ArrayList<VehicleSubType>();		
			
			for(String key : this.getConfig().getConfigurationSection("tanks").getKeys(false))
			{			
				try
				{														
					// Tanks need two plain materials and four URL-built items. Any one of them
					// failing skips the tank.
					Material mainMtl = Material.valueOf(this.getConfig().getString("tanks." + key + ".mainMaterial"));
					Material mainMtl2 = Material.valueOf(this.getConfig().getString("tanks." + key + ".mainMaterial2"));
					String firstItemHD = this.getConfig().getString("tanks." + key + ".firstChainsUrl");
					String secondItemHD = this.getConfig().getString("tanks." + key + ".secondChainsUrl");
					String thirdItemHD = this.getConfig().getString("tanks." + key + ".thirdChainsUrl");
					String cannonItemHD = this.getConfig().getString("tanks." + key + ".cannonUrl");
					double maxSpeed = this.getConfig().getDouble("tanks." + key + ".maxSpeed");
					double accelerationValue = this.getConfig().getDouble("tanks." + key + ".acelerationValue");
					String displayName = this.getConfig().getString("tanks." + key + ".displayName").replace("&", String.valueOf(ChatColor.COLOR_CHAR));
					// missilePower uses the same toString-then-parseFloat path as planes and
					// helicopters.
					float missilePower = Float.parseFloat(this.getConfig().get("tanks." + key + ".missilePower").toString());
					double maxHealth = this.getConfig().getDouble("tanks." + key + ".maxHealth");
					String permission = null;
					if(this.getConfig().contains("tanks." + key + ".permission"))
					{
						permission = this.getConfig().getString("tanks." + key + ".permission");
					}
					int fuelCapacity = this.getConfig().getInt("tanks." + key + ".fuelCapacity");
					double fuelWasteSpeed = this.getConfig().getDouble("tanks." + key + ".fuelWasteSpeed");
					
					ItemStack mainItem = new ItemStack(mainMtl, 1);
					ItemStack mainItem2 = new ItemStack(mainMtl2, 1);
					ItemStack firstItem = CustomHeadCreator.createItemStack(firstItemHD);
					ItemStack secondItem = CustomHeadCreator.createItemStack(secondItemHD);
					ItemStack thirdItem = CustomHeadCreator.createItemStack(thirdItemHD);					
					ItemStack cannonItem = CustomHeadCreator.createItemStack(cannonItemHD);										
										
					TankType tt = new TankType(mainItem, mainItem2, firstItem, secondItem, thirdItem, cannonItem, maxSpeed, key, displayName, accelerationValue, missilePower, maxHealth, permission, fuelCapacity, fuelWasteSpeed);
					
					subTypes.add(tt);														
				}
				catch(Exception e)
				{
					System.out.println("Vehicles >> An error ocurred while loading tank type " + key);
				}						
			}
			
			vehicleSubTypesMap.put(VehicleType.TANK, subTypes);
		}
		
		if(this.getConfig().contains("submarines"))
		{
			List<VehicleSubType> subTypes = new ArrayList<VehicleSubType>();		
			
			for(String key : this.getConfig().getConfigurationSection("submarines").getKeys(false))
			{			
				try
				{
					double maxSpeed = this.getConfig().getDouble("submarines." + key + ".maxSpeed");
					double acelerationValue = this.getConfig().getDouble("submarines." + key + ".acelerationValue");
					double rotorSpeedValue = this.getConfig().getDouble("submarines." + key + ".rotorSpeedValue");
					Material mainMaterial = Material.valueOf(this.getConfig().getString("submarines." + key + ".mainMaterial"));		
					String displayName = this.getConfig().getString("submarines." + key + ".displayName").replace("&", String.valueOf(ChatColor.COLOR_CHAR));
					
					// Submarines reuse the helixBanners layer format for their helix banner, then
					// add three viewport items built from URLs.
					ItemStack helixItem = new ItemStack(Material.WHITE_BANNER);
					BannerMeta helixBannerMeta = (BannerMeta) helixItem.getItemMeta();
					for(Object ls : this.getConfig().getList("submarines." + key + ".helixBanners"))
					{
						String lt = ls.toString();
						String[] fragments = lt.split("-");
						DyeColor c = DyeColor.valueOf(fragments[0]);
						PatternType pt = PatternType.valueOf(fragments[1]);
						helixBannerMeta.addPattern(new Pattern(c,pt));
					}
					helixItem.setItemMeta(helixBannerMeta);
					
					ItemStack viewportItem1 = CustomHeadCreator.createItemStack(this.getConfig().getString("submarines." + key + ".viewPort1Url"));
					ItemStack viewportItem2 = CustomHeadCreator.createItemStack(this.getConfig().getString("submarines." + key + ".viewPort2Url"));
					ItemStack viewportItem3 = CustomHeadCreator.createItemStack(this.getConfig().getString("submarines." + key + ".viewPort3Url"));
										
					double maxHealth = this.getConfig().getDouble("submarines." + key + ".maxHealth");
					String permission = null;
					if(this.getConfig().contains("submarines." + key + ".permission"))
					{
						permission = this.getConfig().getString("submarines." + key + ".permission");
					}
					int fuelCapacity = this.getConfig().getInt("submarines." + key + ".fuelCapacity");
					double fuelWasteSpeed = this.getConfig().getDouble("submarines." + key + ".fuelWasteSpeed");
					
					ItemStack mainItem = new ItemStack(mainMaterial, 1);
					
					SubmarineType ht = new SubmarineType(mainItem, helixItem, viewportItem1, viewportItem2, viewportItem3,
														maxSpeed, key, displayName, acelerationValue, rotorSpeedValue, maxHealth, permission, fuelCapacity, fuelWasteSpeed);
					
					subTypes.add(ht);														
				}
				catch(Exception e)
				{
					System.out.println("Vehicles >> An error ocurred while loading submarine type " + key);
				}						
			}
			
			vehicleSubTypesMap.put(VehicleType.SUBMARINE, subTypes);
		}		
		
		if(this.getConfig().contains("brooms"))
		{
			List<VehicleSubType> subTypes = new ArrayList<VehicleSubType>();		
			
			for(String key : this.getConfig().getConfigurationSection("brooms").getKeys(false))
			{			
				try
				{														
					double maxSpeed = this.getConfig().getDouble("brooms." + key + ".maxSpeed");
					double accelerationValue = this.getConfig().getDouble("brooms." + key + ".acelerationValue");
					// Brooms read an upSpeedValue and no item or fuel keys at all. Their
					// constructor gets only numbers, the name and the permission.
					double upSpeedValue = this.getConfig().getDouble("brooms." + key + ".upSpeedValue");
					String displayName = this.getConfig().getString("brooms." + key + ".displayName").replace("&", String.valueOf(ChatColor.COLOR_CHAR));
					double maxHealth = this.getConfig().getDouble("brooms." + key + ".maxHealth");
					String permission = null;
					if(this.getConfig().contains("brooms." + key + ".permission"))
					{
						permission = this.getConfig().getString("brooms." + key + ".permission");
					}
					
					BroomType bt = new BroomType(maxSpeed, key, displayName, accelerationValue, upSpeedValue, maxHealth, permission);
					
					subTypes.add(bt);														
				}
				catch(Exception e)
				{
					System.out.println("Vehicles >> An error ocurred while loading broom type " + key);
				}						
			}
			
			vehicleSubTypesMap.put(VehicleType.BROOM, subTypes);
		}
		
		if(this.getConfig().contains("hoverbikes"))
		{
			List<VehicleSubType> subTypes = new ArrayList<VehicleSubType>();		
			
			for(String key : this.getConfig().getConfigurationSection("hoverbikes").getKeys(false))
			{			
				try
				{
					// Hover bikes need seven body items from URLs plus three plain materials. The
					// constructor takes the numeric settings first and the ten items last.
					ItemStack bodyItem1, bodyItem2, bodyItem3, bodyItem4, bodyItem5, bodyItem6, bodyItem7, seatItem, handLItem, handRItem;
					
					bodyItem1 = CustomHeadCreator.createItemStack(this.getConfig().getString("hoverbikes." + key + ".material1Url"));
					bodyItem2 = CustomHeadCreator.createItemStack(this.getConfig().getString("hoverbikes." + key + ".material2Url"));
					bodyItem3 = CustomHeadCreator.createItemStack(this.getConfig().getString("hoverbikes." + key + ".material3Url"));
					bodyItem4 = CustomHeadCreator.createItemStack(this.getConfig().getString("hoverbikes." + key + ".material4Url"));
					bodyItem5 = CustomHeadCreator.createItemStack(this.getConfig().getString("hoverbikes." + key + ".material5Url"));
					bodyItem6 = CustomHeadCreator.createItemStack(this.getConfig().getString("hoverbikes." + key + ".material6Url"));
					bodyItem7 = CustomHeadCreator.createItemStack(this.getConfig().getString("hoverbikes." + key + ".material7Url"));
					
					// Passing only a Material gives a one-item stack, the same as the explicit
					// amount of 1 used in other sections.
					seatItem = new ItemStack(Material.valueOf(this.getConfig().getString("hoverbikes." + key + ".carpetMaterial")));
					handLItem = new ItemStack(Material.valueOf(this.getConfig().getString("hoverbikes." + key + ".spadeMaterial")));
					handRItem = new ItemStack(Material.valueOf(this.getConfig().getString("hoverbikes." + key + ".hoeMaterial")));
					
					double maxSpeed = this.getConfig().getDouble("hoverbikes." + key + ".maxSpeed");
					double acelerationValue = this.getConfig().getDouble("hoverbikes." + key + ".acelerationValue");
					String displayName = this.getConfig().getString("hoverbikes." + key + ".displayName").replace("&", String.valueOf(ChatColor.COLOR_CHAR));
					double maxHealth = this.getConfig().getDouble("hoverbikes." + key + ".maxHealth");
					String permission = null;
					if(this.getConfig().contains("hoverbikes." + key + ".permission"))
					{
						permission = this.getConfig().getString("hoverbikes." + key + ".permission");
					}
					
					int fuelCapacity = this.getConfig().getInt("hoverbikes." + key + ".fuelCapacity");
					double fuelWasteSpeed = this.getConfig().getDouble("hoverbikes." + key + ".fuelWasteSpeed");
										
					HoverBikeType ht = new HoverBikeType(maxSpeed, key, displayName, acelerationValue, maxHealth, permission, fuelCapacity, fuelWasteSpeed,
									bodyItem1, bodyItem2, bodyItem3, bodyItem4, bodyItem5, bodyItem6, bodyItem7, seatItem, handLItem, handRItem);
					
					subTypes.add(ht);														
				}
				catch(Exception e)
				{
					System.out.println("Vehicles >> An error ocurred while loading hover bike type " + key);
				}						
			}
			
			vehicleSubTypesMap.put(VehicleType.HOVER_BIKE, subTypes);
		}		
	
		if(this.getConfig().contains("drills"))
		{
			List<VehicleSubType> subTypes = new ArrayList<VehicleSubType>();		
			
			for(String key : this.getConfig().getConfigurationSection("drills").getKeys(false))
			{			
				try
				{
					String wheelItemHD = this.getConfig().getString("drills." + key + ".wheelMaterialUrl");
					String mainItemHD = this.getConfig().getString("drills." + key + ".mainMaterialUrl");
					
					double maxSpeed = this.getConfig().getDouble("drills." + key + ".maxSpeed");
					double maxBackSpeed = this.getConfig().getDouble("drills." + key + ".maxBackSpeed");
					double acelerationValue = this.getConfig().getDouble("drills." + key + ".acelerationValue");
					String displayName = this.getConfig().getString("drills." + key + ".displayName").replace("&", String.valueOf(ChatColor.COLOR_CHAR));
					double maxHealth = this.getConfig().getDouble("drills." + key + ".maxHealth");
					String permission = null;
					if(this.getConfig().contains("drills." + key + ".permission"))
					{
						permission = this.getConfig().getString("drills." + key + ".permission");
					}
					
					int fuelCapacity = this.getConfig().getInt("drills." + key + ".fuelCapacity");
					double fuelWasteSpeed = this.getConfig().getDouble("drills." + key + ".fuelWasteSpeed");
					
					// These four mining values are read as given, with no range check in this
					// class.
					int hardness = this.getConfig().getInt("drills." + key + ".hardness");
					int silkTouchMinLvl = this.getConfig().getInt("drills." + key + ".silkTouchLevel");
					int fortuneMinLvl = this.getConfig().getInt("drills." + key + ".fortuneLevel");
					double blockDamageBase = this.getConfig().getDouble("drills." + key + ".blockBreakDamage");
					
					int animationDelay = this.getConfig().getInt("drills." + key + ".animationDelay");
					int miningSpeed = this.getConfig().getInt("drills." + key + ".miningSpeed");
					
					// The constructor receives fortuneMinLvl before silkTouchMinLvl, the reverse
					// of the order the two are read above.
					DrillType dt = new DrillType(CustomHeadCreator.createItemStack(mainItemHD), CustomHeadCreator.createItemStack(wheelItemHD), 
										maxSpeed, maxBackSpeed, key, displayName, acelerationValue, 
										maxHealth, permission, fuelCapacity, 
										fuelWasteSpeed, hardness, fortuneMinLvl,
										silkTouchMinLvl, blockDamageBase,
										animationDelay, miningSpeed);
					
					subTypes.add(dt);														
				}
				catch(Exception e)
				{
					System.out.println("Vehicles >> An error ocurred while loading drill type " + key);
				}						
			}
			
			vehicleSubTypesMap.put(VehicleType.DRILL, subTypes);
		}	

		if(this.getConfig().contains("sportbikes"))
		{
			List<VehicleSubType> subTypes = new ArrayList<VehicleSubType>();		
			
			for(String key : this.getConfig().getConfigurationSection("sportbikes").getKeys(false))
			{			
				try
				{
					String wheelItemHD = this.getConfig().getString("sportbikes." + key + ".wheelMaterialUrl");
										
					double maxSpeed = this.getConfig().getDouble("sportbikes." + key + ".maxSpeed");
					double acelerationValue = this.getConfig().getDouble("sportbikes." + key + ".acelerationValue");
					String displayName = this.getConfig().getString("sportbikes." + key + ".displayName").replace("&", String.valueOf(ChatColor.COLOR_CHAR));
					double maxHealth = this.getConfig().getDouble("sportbikes." + key + ".maxHealth");
					String permission = null;
					if(this.getConfig().contains("sportbikes." + key + ".permission"))
					{
						permission = this.getConfig().getString("sportbikes." + key + ".permission");
					}
					
					int fuelCapacity = this.getConfig().getInt("sportbikes." + key + ".fuelCapacity");
					double fuelWasteSpeed = this.getConfig().getDouble("sportbikes." + key + ".fuelWasteSpeed");
										
					// Sport bikes build one URL item, and the rest of their settings are numbers
					// and text.
					SportBikeType ht = new SportBikeType(CustomHeadCreator.createItemStack(wheelItemHD), 
										maxSpeed, key, displayName, acelerationValue, 
										maxHealth, permission, fuelCapacity, 
										fuelWasteSpeed);
					
					subTypes.add(ht);														
				}
				catch(Exception e)
				{
					System.out.println("Vehicles >> An error ocurred while loading sport bike type " + key);
				}						
			}
			
			vehicleSubTypesMap.put(VehicleType.SPORT_BIKE, subTypes);
		}
		
		if(this.getConfig().contains("racingcars"))
		{
			List<VehicleSubType> subTypes = new ArrayList<VehicleSubType>();		
			
			for(String key : this.getConfig().getConfigurationSection("racingcars").getKeys(false))
			{			
				try
				{														
					String wheelsHD = this.getConfig().getString("racingcars." + key + ".wheelMaterialUrl");
					String mainHD = this.getConfig().getString("racingcars." + key + ".mainMaterialUrl");
					Material glassMaterial = Material.valueOf(this.getConfig().getString("racingcars." + key + ".glassMaterial"));
					Material wingMaterial = Material.valueOf(this.getConfig().getString("racingcars." + key + ".wingMaterial"));
					
					double maxSpeed = this.getConfig().getDouble("racingcars." + key + ".maxSpeed");
					double maxBackSpeed = this.getConfig().getDouble("racingcars." + key + ".maxBackSpeed");
					double accelerationValue = this.getConfig().getDouble("racingcars." + key + ".acelerationValue");
					String displayName = this.getConfig().getString("racingcars." + key + ".displayName").replace("&", String.valueOf(ChatColor.COLOR_CHAR));
					double maxHealth = this.getConfig().getDouble("racingcars." + key + ".maxHealth");
					String permission = null;
					if(this.getConfig().contains("racingcars." + key + ".permission"))
					{
						permission = this.getConfig().getString("racingcars." + key + ".permission");
					}
					
					int fuelCapacity = this.getConfig().getInt("racingcars." + key + ".fuelCapacity");
					double fuelWasteSpeed = this.getConfig().getDouble("racingcars." + key + ".fuelWasteSpeed");
										
					// Racing cars mix two URL-built items with two plain materials for glass and
					// wing. An unknown material name skips the entry.
					RacingCarType bt = new RacingCarType(CustomHeadCreator.createItemStack(mainHD), CustomHeadCreator.createItemStack(wheelsHD), new ItemStack(glassMaterial, 1), new ItemStack(wingMaterial, 1), maxSpeed, maxBackSpeed, key, displayName, accelerationValue, maxHealth, permission, fuelCapacity, fuelWasteSpeed);
					
					subTypes.add(bt);														
				}
				catch(Exception e)
				{
					System.out.println("Vehicles >> An error ocurred while loading racing car type " + key);
				}						
			}
			
			vehicleSubTypesMap.put(VehicleType.RACING_CAR, subTypes);
		}
		
		if(this.getConfig().contains("tractors"))
		{
			List<VehicleSubType> subTypes = new ArrayList<VehicleSubType>();		
			
			for(String key : this.getConfig().getConfigurationSection("tractors").getKeys(false))
			{			
				try
				{														
					String mainItemHD = this.getConfig().getString("tractors." + key + ".mainMaterialUrl");
					String wheelHD = this.getConfig().getString("tractors." + key + ".wheelMaterialUrl");
					Material wheelCoverItem = Material.valueOf(this.getConfig().getString("tractors." + key + ".wheelCoverMaterial"));
					String motorItemHD = this.getConfig().getString("tractors." + key + ".motorMaterialUrl");
					String bottomItemHD = this.getConfig().getString("tractors." + key + ".bottomMaterialUrl");
					String steeringWheelItemHD = this.getConfig().getString("tractors." + key + ".steeringWheelMaterialUrl");
					String bigWheelOutsideItemHD = this.getConfig().getString("tractors." + key + ".bigWheelOutsideMaterialUrl");
					String bigWheelInsideItemHD = this.getConfig().getString("tractors." + key + ".bigWheelInsideMaterialUrl");
					
					double maxSpeed = this.getConfig().getDouble("tractors." + key + ".maxSpeed");
					double maxBackSpeed = this.getConfig().getDouble("tractors." + key + ".maxBackSpeed");
					double accelerationValue = this.getConfig().getDouble("tractors." + key + ".acelerationValue");
					String displayName = this.getConfig().getString("tractors." + key + ".displayName").replace("&", String.valueOf(ChatColor.COLOR_CHAR));
					double maxHealth = this.getConfig().getDouble("tractors." + key + ".maxHealth");
					String permission = null;
					if(this.getConfig().contains("tractors." + key + ".permission"))
					{
						permission = this.getConfig().getString("tractors." + key + ".permission");
					}
					
					int fuelCapacity = this.getConfig().getInt("tractors." + key + ".fuelCapacity");
					double fuelWasteSpeed = this.getConfig().getDouble("tractors." + key + ".fuelWasteSpeed");
										
					int harvestSpeed = this.getConfig().getInt("tractors." + key + ".harvestSpeed");
					
					// Tractors combine six URL-built items with one plain material. harvestSpeed
					// is the last constructor argument.
					TractorType tt = new TractorType(	CustomHeadCreator.createItemStack(mainItemHD),
														CustomHeadCreator.createItemStack(wheelHD),
														new ItemStack(wheelCoverItem, 1),
														CustomHeadCreator.createItemStack(motorItemHD), 
														CustomHeadCreator.createItemStack(bottomItemHD),
														CustomHeadCreator.createItemStack(steeringWheelItemHD),
														CustomHeadCreator.createItemStack(bigWheelOutsideItemHD),
														CustomHeadCreator.createItemStack(bigWheelInsideItemHD),
														maxSpeed, maxBackSpeed, key, displayName,
														accelerationValue, maxHealth, permission,
														fuelCapacity, fuelWasteSpeed, harvestSpeed);
					
					subTypes.add(tt);														
				}
				catch(Exception e)
				{
					System.out.println("Vehicles >> An error ocurred while loading tractor type " + key);
				}						
			}
			
			vehicleSubTypesMap.put(VehicleType.TRACTOR, subTypes);
		}
		
		if(this.getConfig().contains("mechas"))
		{
			List<VehicleSubType> subTypes = new ArrayList<VehicleSubType>();		
			
			for(String key : this.getConfig().getConfigurationSection("mechas").getKeys(false))
			{			
				try
				{														
					double maxSpeed = this.getConfig().getDouble("mechas." + key + ".maxSpeed");
					double maxBackSpeed = this.getConfig().getDouble("mechas." + key + ".maxBackSpeed");					
					String displayName = this.getConfig().getString("mechas." + key + ".displayName").replace("&", String.valueOf(ChatColor.COLOR_CHAR));
				
					// The only section that reads accelerationValue spelled with two c's. The
					// other sections read acelerationValue.
					double accelerationValue = this.getConfig().getDouble("mechas." + key + ".accelerationValue");
					double maxHealth = this.getConfig().getDouble("mechas." + key + ".maxHealth");
					String permission = null;
					if(this.getConfig().contains("mechas." + key + ".permission"))
					{
						permission = this.getConfig().getString("mechas." + key + ".permission");
					}
					int fuelCapacity = this.getConfig().getInt("mechas." + key + ".fuelCapacity");
					double fuelWasteSpeed = this.getConfig().getDouble("mechas." + key + ".fuelWasteSpeed");
					
					double thrustAccelerationValue = this.getConfig().getDouble("mechas." + key + ".thrustAccelerationValue");
					double maxThrustTime = this.getConfig().getDouble("mechas." + key + ".maxThrustTime");
					double thrustRecoverSpeed = this.getConfig().getDouble("mechas." + key + ".thrustRecoverSpeed");
					
					// The gun and hook switches and their tuning values are all read
					// unconditionally. A subtype with a disabled gun still carries its gun
					// numbers.
					boolean gunEnabled = this.getConfig().getBoolean("mechas." + key + ".gunEnabled");
					double gunRange = this.getConfig().getDouble("mechas." + key + ".gunRange");
					double gunProjectileSpeed = this.getConfig().getDouble("mechas." + key + ".gunProjectileSpeed");
					double gunDamage = this.getConfig().getDouble("mechas." + key + ".gunDamage");
					double gunFuelWaste = this.getConfig().getDouble("mechas." + key + ".gunFuelWaste");
					// Color.fromRGB throws IllegalArgumentException when a channel falls outside 0
					// to 255. For example, a gunColorRed of 300 drops this mecha.
					Color gunColor = Color.fromRGB(this.getConfig().getInt("mechas." + key + ".gunColorRed"),
													this.getConfig().getInt("mechas." + key + ".gunColorGreen"),
													this.getConfig().getInt("mechas." + key + ".gunColorBlue"));
					double gunShootDelay = this.getConfig().getDouble("mechas." + key + ".gunShootDelay");
					
					boolean hookEnabled = this.getConfig().getBoolean("mechas." + key + ".hookEnabled");
					double hookRange = this.getConfig().getDouble("mechas." + key + ".hookRange");
					double hookProjectileSpeed = this.getConfig().getDouble("mechas." + key + ".hookProjectileSpeed");
					double hookShootDelay = this.getConfig().getDouble("mechas." + key + ".hookShootDelay");
					double hookDamage = this.getConfig().getDouble("mechas." + key + ".hookDamage");
					double hookFuelWaste = this.getConfig().getDouble("mechas." + key + ".hookFuelWaste");
							
								
					
					String bodyItem1HD = this.getConfig().getString("mechas." + key + ".bodyMaterialUrl1");
					String bodyItem2HD = this.getConfig().getString("mechas." + key + ".bodyMaterialUrl2");
					String wheelItem1HD = this.getConfig().getString("mechas." + key + ".wheelMaterialUrl1");
					String wheelItem2HD = this.getConfig().getString("mechas." + key + ".wheelMaterialUrl2");
					String jointsItemHD = this.getConfig().getString("mechas." + key + ".joinsMaterialUrl");
					String leftArmHD = this.getConfig().getString("mechas." + key + ".leftHandMaterialUrl");
										
					Material seatItem = Material.valueOf(this.getConfig().getString("mechas." + key + ".seatMaterial"));
					Material armsItem = Material.valueOf(this.getConfig().getString("mechas." + key + ".armsMaterial"));
					Material gun1Item = Material.valueOf(this.getConfig().getString("mechas." + key + ".gunMaterial1"));
					Material gun2Item = Material.valueOf(this.getConfig().getString("mechas." + key + ".gunMaterial2"));
					String headLampHD = this.getConfig().getString("mechas." + key + ".headLampMaterialUrl");		
					Material shoulderItem = Material.valueOf(this.getConfig().getString("mechas." + key + ".shoulderMaterial"));
					Material wheelJointItem1 = Material.valueOf(this.getConfig().getString("mechas." + key + ".wheelJoinsMaterial1"));
					Material wheelJointItem2 = Material.valueOf(this.getConfig().getString("mechas." + key + ".wheelJoinsMaterial2"));
					
					// Fourteen items are passed in a fixed order: six URL-built parts, four plain
					// materials, the head lamp, and three more plain materials. Reordering the
					// reads above would not change this call, but reordering its arguments would.
					MechaType mt = new MechaType(CustomHeadCreator.createItemStack(bodyItem1HD), 
							CustomHeadCreator.createItemStack(bodyItem2HD), 
							CustomHeadCreator.createItemStack(wheelItem1HD), 
							CustomHeadCreator.createItemStack(wheelItem2HD), 
							CustomHeadCreator.createItemStack(jointsItemHD), 
							CustomHeadCreator.createItemStack(leftArmHD),
							new ItemStack(seatItem, 1), 
							new ItemStack(armsItem, 1), 
							new ItemStack(gun1Item, 1),
							new ItemStack(gun2Item, 1),
							CustomHeadCreator.createItemStack(headLampHD),
							new ItemStack(shoulderItem, 1), 
							new ItemStack(wheelJointItem1, 1), 
							new ItemStack(wheelJointItem2, 1),
							maxSpeed, maxBackSpeed, key, displayName,
							accelerationValue, maxHealth, permission,
							fuelCapacity, fuelWasteSpeed, thrustAccelerationValue,
							maxThrustTime, thrustRecoverSpeed,
							gunEnabled, gunRange, gunProjectileSpeed,
							gunDamage, gunFuelWaste, gunColor, gunShootDelay,
							hookEnabled, hookRange, hookProjectileSpeed,
							hookShootDelay, hookDamage, hookFuelWaste);
					
					subTypes.add(mt);														
				}
				catch(Exception e)
				{
					System.out.println("Vehicles >> An error ocurred while loading mecha type " + key);
				}						
			}
			
			vehicleSubTypesMap.put(VehicleType.MECHA, subTypes);
		}
	}
	
	

	/**
	 * Replaces the collections with new empty ones and resets the listed flags to their initial
	 * values. Every other field, including the volumes, storageEnabledMap and the damage settings,
	 * keeps its current value until loadConfiguration overwrites the keys present in the config.
	 */
	public void clearConfiguration()
	{
		vehicleSubTypesMap = new HashMap<VehicleType, List<VehicleSubType>>();
		allowedWorlds = new ArrayList<String>();
		playerVehicles = new HashMap<Player, Vehicle>();
		damageMap = new HashMap<String, Vehicle>();
		shopEnabledMap = new HashMap<VehicleType, Boolean>();
		shopInventoryMap = new HashMap<VehicleType, Inventory>();
		removeOnRiderDieMap = new HashMap<VehicleType, Boolean>();
		removeOnDismountMap = new HashMap<VehicleType, Boolean>();
		materialFuelValues = new HashMap<ItemStack, Integer>();
		
		soundsEnabled = true;		
		particlesEnabled = true;
		keepVehicleMomentum = true;		
		vehicleHealthEnabled = true;	
		fuelEnabled = true;
		fuelBarEnabled = true;
		fuelBarType = 2;
		iconFuelBarSize = 20;
		trainAffectByPoweredRails = true;
	}
	
	@Override
	public void onDisable()
	{		
		// Iterates a copy of the values, so any change to playerVehicles made during dismounted()
		// cannot disturb the loop.
		for(Vehicle v : new ArrayList<>(playerVehicles.values()))
		{		
			v.dismounted();
		}
	}	
	
	/**
	 * Dispatches on the registered command name, ignoring case. Each vehicle type has a shop,
	 * give, get and list command that delegate to shared handlers. vehicleClear, repairVehicle and
	 * vehiclesReload are handled inline. Returning true tells Bukkit the command was handled.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args)
	{
		/*------------------------------
		 * BIKE
		 *-------------------------------*/
		
		if(cmd.getName().equalsIgnoreCase("bikeShop"))
		{
			handleShopCommand(VehicleType.BIKE, sender, args);
			return true;
		}	
		else if(cmd.getName().equalsIgnoreCase("giveBike"))
		{
			handleGiveCommand(VehicleType.BIKE, sender, args);		
			return true;
		}
		else if(cmd.getName().equalsIgnoreCase("getBike"))
		{
			handleGetCommand(VehicleType.BIKE, sender, args);
			return true;
		}
		else if(cmd.getName().equalsIgnoreCase("bikeList"))
		{
			handleListCommand(VehicleType.BIKE, sender);
			return true;
		}
		
		/*------------------------------
		 * CAR
		 *-------------------------------*/		
		else if(cmd.getName().equalsIgnoreCase("carShop"))
		{
			handleShopCommand(VehicleType.CAR, sender, args);
			return true;
		}	
		else if(cmd.getName().equalsIgnoreCase("giveCar"))
		{
			handleGiveCommand(VehicleType.CAR, sender, args);		
			return true;
		}
		else if(cmd.getName().equalsIgnoreCase("getCar"))
		{
			handleGetCommand(VehicleType.CAR, sender, args);
			return true;
		}
		else if(cmd.getName().equalsIgnoreCase("carList"))
		{
			handleListCommand(VehicleType.CAR, sender);
			return true;
		}
		
		/*------------------------------
		 * TRAIN
		 *-------------------------------*/			
		else if(cmd.getName().equalsIgnoreCase("trainShop"))
		{
			handleShopCommand(VehicleType.TRAIN, sender, args);
			return true;
		}	
		else if(cmd.getName().equalsIgnoreCase("giveTrain"))
		{
			handleGiveCommand(VehicleType.TRAIN, sender, args);		
			return true;
		}
		else if(cmd.getName().equalsIgnoreCase("getTrain"))
		{
			handleGetCommand(VehicleType.TRAIN, sender, args);
			return true;
		}
		else if(cmd.getName().equalsIgnoreCase("trainList"))
		{
			handleListCommand(VehicleType.TRAIN, sender);
			return true;
		}
		
		/*------------------------------
		 * RAFT
		 *-------------------------------*/
		else if(cmd.getName().equalsIgnoreCase("raftShop"))
		{
			handleShopCommand(VehicleType.RAFT, sender, args);
			return true;
		}	
		else if(cmd.getName().equalsIgnoreCase("giveRaft"))
		{
			handleGiveCommand(VehicleType.RAFT, sender, args);		
			return true;
		}
		else if(cmd.getName().equalsIgnoreCase("getRaft"))
		{
			handleGetCommand(VehicleType.RAFT, sender, args);
			return true;
		}
		else if(cmd.getName().equalsIgnoreCase("raftList"))
		{
			handleListCommand(VehicleType.RAFT, sender);
			return true;
		}
		
		/*------------------------------
		 * PLANE
		 *-------------------------------*/	
		else if(cmd.getName().equalsIgnoreCase("planeShop"))
		{
			handleShopCommand(VehicleType.PLANE, sender, args);
			return true;
		}	
		else if(cmd.getName().equalsIgnoreCase("givePlane"))
		{
			handleGiveCommand(VehicleType.PLANE, sender, args);		
			return true;
		}
		else if(cmd.getName().equalsIgnoreCase("getPlane"))
		{
			handleGetCommand(VehicleType.PLANE, sender, args);
			return true;
		}
		else if(cmd.getName().equalsIgnoreCase("planeList"))
		{
			handleListCommand(VehicleType.PLANE, sender);
			return true;
		}
		
		/*------------------------------
		 * PARACHUTE
		 *-------------------------------*/	
		else if(cmd.getName().equalsIgnoreCase("parachuteShop"))
		{
			handleShopCommand(VehicleType.PARACHUTE, sender, args);
			return true;
		}	
		else if(cmd.getName().equalsIgnoreCase("giveParachute"))
		{
			handleGiveCommand(VehicleType.PARACHUTE, sender, args);		
			return true;
		}
		else if(cmd.getName().equalsIgnoreCase("getParachute"))
		{
			handleGetCommand(VehicleType.PARACHUTE, sender, args);
			return true;
		}
		else if(cmd.getName().equalsIgnoreCase("parachuteList"))
		{
			handleListCommand(VehicleType.PARACHUTE, sender);
			return true;
		}
		
		/*------------------------------
		 * HELICOPTER
		 *-------------------------------*/	
		else if(cmd.getName().equalsIgnoreCase("helicopterShop"))
		{
			handleShopCommand(VehicleType.HELICOPTER, sender, args);
			return true;
		}	
		else if(cmd.getName().equalsIgnoreCase("giveHelicopter"))
		{
			handleGiveCommand(VehicleType.HELICOPTER, sender, args);		
			return true;
		}
		else if(cmd.getName().equalsIgnoreCase("getHelicopter"))
		{
			handleGetCommand(VehicleType.HELICOPTER, sender, args);
			return true;
		}
		else if(cmd.getName().equalsIgnoreCase("helicopterList"))
		{
			handleListCommand(VehicleType.HELICOPTER, sender);
			return true;
		}
		
		/*------------------------------
		 * TANK
		 *-------------------------------*/			
		else if(cmd.getName().equalsIgnoreCase("tankShop"))
		{
			handleShopCommand(VehicleType.TANK, sender, args);
			return true;
		}	
		else if(cmd.getName().equalsIgnoreCase("giveTank"))
		{
			handleGiveCommand(VehicleType.TANK, sender, args);		
			return true;
		}
		else if(cmd.getName().equalsIgnoreCase("getTank"))
		{
			handleGetCommand(VehicleType.TANK, sender, args);
			return true;
		}
		else if(cmd.getName().equalsIgnoreCase("tankList"))
		{
			handleListCommand(VehicleType.TANK, sender);
			return true;
		}
		
		/*------------------------------
		 * SUBMARINE
		 *-------------------------------*/		
		else if(cmd.getName().equalsIgnoreCase("submarineShop"))
		{
			handleShopCommand(VehicleType.SUBMARINE, sender, args);
			return true;
		}	
		else if(cmd.getName().equalsIgnoreCase("giveSubmarine"))
		{
			handleGiveCommand(VehicleType.SUBMARINE, sender, args);		
			return true;
		}
		else if(cmd.getName().equalsIgnoreCase("getSubmarine"))
		{
			handleGetCommand(VehicleType.SUBMARINE, sender, args);
			return true;
		}
		else if(cmd.getName().equalsIgnoreCase("submarineList"))
		{
			handleListCommand(VehicleType.SUBMARINE, sender);
			return true;
		}
	
		/*------------------------------
		 * BROOM
		 *-------------------------------*/		
		else if(cmd.getName().equalsIgnoreCase("broomShop"))
		{
			handleShopCommand(VehicleType.BROOM, sender, args);
			return true;
		}	
		else if(cmd.getName().equalsIgnoreCase("giveBroom"))
		{
			handleGiveCommand(VehicleType.BROOM, sender, args);		
			return true;
		}
		else if(cmd.getName().equalsIgnoreCase("getBroom"))
		{
			handleGetCommand(VehicleType.BROOM, sender, args);
			return true;
		}
		else if(cmd.getName().equalsIgnoreCase("broomList"))
		{
			handleListCommand(VehicleType.BROOM, sender);
			return true;
		}
		
		/*------------------------------
		 * HOVERBIKE
		 *-------------------------------*/	
		else if(cmd.getName().equalsIgnoreCase("hoverBikeShop"))
		{
			handleShopCommand(VehicleType.HOVER_BIKE, sender, args);
			return true;
		}	
		else if(cmd.getName().equalsIgnoreCase("giveHoverBike"))
		{
			handleGiveCommand(VehicleType.HOVER_BIKE, sender, args);		
			return true;
		}
		else if(cmd.getName().equalsIgnoreCase("getHoverBike"))
		{
			handleGetCommand(VehicleType.HOVER_BIKE, sender, args);
			return true;
		}
		else if(cmd.getName().equalsIgnoreCase("hoverBikeList"))
		{
			handleListCommand(VehicleType.HOVER_BIKE, sender);
			return true;
		}

		/*------------------------------
		 * SPORTBIKE
		 *-------------------------------*/		
		else if(cmd.getName().equalsIgnoreCase("sportBikeShop"))
		{
			handleShopCommand(VehicleType.SPORT_BIKE, sender, args);
			return true;
		}	
		else if(cmd.getName().equalsIgnoreCase("giveSportBike"))
		{
			handleGiveCommand(VehicleType.SPORT_BIKE, sender, args);		
			return true;
		}
		else if(cmd.getName().equalsIgnoreCase("getSportBike"))
		{
			handleGetCommand(VehicleType.SPORT_BIKE, sender, args);
			return true;
		}
		else if(cmd.getName().equalsIgnoreCase("sportBikeList"))
		{
			handleListCommand(VehicleType.SPORT_BIKE, sender);
			return true;
		}
		
		/*------------------------------
		 * RACING CAR
		 *-------------------------------*/		
		else if(cmd.getName().equalsIgnoreCase("racingCarShop"))
		{
			handleShopCommand(VehicleType.RACING_CAR, sender, args);
			return true;
		}	
		else if(cmd.getName().equalsIgnoreCase("giveRacingCar"))
		{
			handleGiveCommand(VehicleType.RACING_CAR, sender, args);		
			return true;
		}
		else if(cmd.getName().equalsIgnoreCase("getRacingCar"))
		{
			handleGetCommand(VehicleType.RACING_CAR, sender, args);
			return true;
		}
		else if(cmd.getName().equalsIgnoreCase("racingCarList"))
		{
			handleListCommand(VehicleType.RACING_CAR, sender);
			return true;
		}	
		
		/*------------------------------
		 * DRILL
		 *-------------------------------*/		
		else if(cmd.getName().equalsIgnoreCase("drillShop"))
		{
			handleShopCommand(VehicleType.DRILL, sender, args);
			return true;
		}	
		else if(cmd.getName().equalsIgnoreCase("giveDrill"))
		{
			handleGiveCommand(VehicleType.DRILL, sender, args);		
			return true;
		}
		else if(cmd.getName().equalsIgnoreCase("getDrill"))
		{
			handleGetCommand(VehicleType.DRILL, sender, args);
			return true;
		}
		else if(cmd.getName().equalsIgnoreCase("drillList"))
		{
			handleListCommand(VehicleType.DRILL, sender);
			return true;
		}
		
		/*------------------------------
		 * TRACTOR
		 *-------------------------------*/	
		else if(cmd.getName().equalsIgnoreCase("tractorShop"))
		{
			handleShopCommand(VehicleType.TRACTOR, sender, args);
			return true;
		}	
		else if(cmd.getName().equalsIgnoreCase("giveTractor"))
		{
			handleGiveCommand(VehicleType.TRACTOR, sender, args);		
			return true;
		}
		else if(cmd.getName().equalsIgnoreCase("getTractor"))
		{
			handleGetCommand(VehicleType.TRACTOR, sender, args);
			return true;
		}
		else if(cmd.getName().equalsIgnoreCase("tractorList"))
		{
			handleListCommand(VehicleType.TRACTOR, sender);
			return true;
		}
		
		/*------------------------------
		 * MECHA
		 *-------------------------------*/	
		else if(cmd.getName().equalsIgnoreCase("mechaShop"))
		{
			handleShopCommand(VehicleType.MECHA, sender, args);
			return true;
		}	
		else if(cmd.getName().equalsIgnoreCase("giveMecha"))
		{
			handleGiveCommand(VehicleType.MECHA, sender, args);		
			return true;
		}
		else if(cmd.getName().equalsIgnoreCase("getMecha"))
		{
			handleGetCommand(VehicleType.MECHA, sender, args);
			return true;
		}
		else if(cmd.getName().equalsIgnoreCase("mechaList"))
		{
			handleListCommand(VehicleType.MECHA, sender);
			return true;
		}
		
		/*------------------------------
		 * VEHICLE CLEAR
		 *-------------------------------*/			
		else if(cmd.getName().equalsIgnoreCase("vehicleClear"))
		{
			// Removes vehicles near the sending player. Only players can run it, because the
			// search is centred on the sender.
			if(sender instanceof Player)
			{
				Player p = (Player) sender;
				// Needs a radius argument. An optional second argument of "true" also removes
				// vehicles owned by others, provided the sender has Vehicles.removeOthers.
				if(args.length > 0)
				{
					double radius = 0;
					
					try 
					{
						// A non-number such as "abc" fails here and shows the usage message.
						radius = Double.parseDouble(args[0]);
					}
					catch(Exception e)
					{
						sender.sendMessage(getLang().getValue("command-vehicleClearUsage"));
						return true;
					}
					
					// Zero and negative radii are rejected with the usage message as well. For
					// example, "0" and "-3" both return here.
					if(radius <= 0)
					{
						sender.sendMessage(getLang().getValue("command-vehicleClearUsage"));
						return true;
					}
					
					int count = 0;
					// getNearbyEntities takes half-sizes, so a radius of 10 searches a box
					// reaching 10 blocks from the player in each direction.
					for(Entity e : p.getNearbyEntities(radius, radius, radius))
					{
						if(e instanceof ArmorStand)
						{
							// Only live armour stands with a custom name can be vehicle stands.
							// Dead entities and unnamed stands are ignored.
							if(!e.isDead() && e.getCustomName() != null)
							{
								String name = e.getCustomName();
								boolean veh = false;
								for(VehicleType vty : VehicleType.values())
								{
									// A main stand's name begins with its type's getName()
									// followed by ';'. Part stands use getPartName() instead, so
									// they are not counted here.
									if(name.startsWith(vty.getName() + ";"))
									{
										veh = true;
										break;
									}
								}
								if(veh)
								{
									// The owner's UUID is the third ';'-separated field of the
									// main stand's name.
									String ownerUUID = name.split(";")[2];
									// Removes the vehicle if the sender owns it, or if the sender
									// passed "true" and has the removeOthers permission. Otherwise
									// the vehicle is skipped and not counted.
									if(p.getUniqueId().toString().equals(ownerUUID) || (args.length > 1 && args[1].equalsIgnoreCase("true") && p.hasPermission("Vehicles.removeOthers")))
									{
										String uuid = e.getUniqueId().toString();
										
										List<Entity> targetParts = new ArrayList<Entity>();
										
										// Runs on the main stand's location, with 6, before the
										// parts are searched for within 5 blocks of it.
										EntityUtils.checkChunks(e.getLocation(), 6);
										// Part stands are expected to lie within 5 blocks of their
										// main stand. Parts farther away are not found and are not
										// removed.
										for(Entity e2 : e.getNearbyEntities(5, 5, 5))
										{
											if(e2 instanceof ArmorStand)
											{
												if(e2.getCustomName() != null)
												{
													String name2 = e2.getCustomName();
													boolean veh2 = false;
													for(VehicleType vty : VehicleType.values())
													{
														// Parts are recognised by the getPartName() prefix,
														// which keeps main stands of other vehicles out of
														// the list.
														if(name2.startsWith(vty.getPartName() + ";"))
														{
															veh2 = true;
															break;
														}
													}

													try
													{
														if(veh2)
														{
															// The second field of a part's name holds its main
															// stand's UUID. A part belongs to this vehicle only
															// when that field matches.
															String uuid2 = e2.getCustomName().split(";")[1];
															
															if(uuid2.equals(uuid))
															{
																targetParts.add(e2);
															}
														}														
													}
													catch(Exception ex)
													{
														// A part name with no second field, such as "X;",
														// makes the index fail. That stand is skipped
														// instead of aborting the whole command.
														continue;
													}
												}											
											}
										}
										
										// Parts are gathered first and removed afterwards, so no
										// entity is removed while the nearby list is still being
										// walked.
										for(Entity e2 : targetParts)
										{
											e2.remove();
										}
										
										e.remove();
										count++;
									}
								}
							}
						}
					}					
					// Reports the number of main stands removed; parts are not counted. For
					// example, two cars removed gives %count% = 2.
					sender.sendMessage(getLang().getValue("command-vehicleClear").replace("%count%", count + ""));
				}
				else
				{
					sender.sendMessage(getLang().getValue("command-vehicleClearUsage"));
				}
			}
			else
			{
				sender.sendMessage(getLang().getValue("command-onlyPlayersCanUse"));
			}
			return true;
		}
		
		
		/*------------------------------
		 * REPAIR VEHICLE
		 *-------------------------------*/		
		
		else if(cmd.getName().equalsIgnoreCase("repairVehicle"))
		{
			if(sender instanceof Player)
			{
				// Only the vehicle the sender is riding can be repaired, found through
				// playerVehicles.
				Vehicle v = getPlayerVehicle((Player) sender);
				if(v == null)
				{
					sender.sendMessage(getLang().getValue("command-mustBeRiding"));
				}
				else
				{
					// Health is reset to the main armour stand's maximum health.
					v.setHealth(v.getMainStand().getMaxHealth());
					sender.sendMessage(getLang().getValue("command-vehicleRepaired"));
				}
			}
			else
			{
				sender.sendMessage(getLang().getValue("command-onlyPlayersCanUse"));
			}
			return true;
		}
		
		/*------------------------------
		 * RELOAD
		 *-------------------------------*/		
		
		else if(cmd.getName().equals("vehiclesReload"))
		{	
			
			// The notice is sent before the work starts. The steps below must keep this order:
			// dismount, clear the shop, reset the fields, re-read the file, load the
			// configuration, then reload the shop.
			sender.sendMessage(getLang().getValue("command-reload"));
			
			// Iterates a copy, as onDisable does, so dismounting cannot disturb the iteration.
			for(Vehicle v : new ArrayList<>(playerVehicles.values()))
			{		
				v.dismounted();
			}
			
			this.shop.clearConfig();
			
			// Must run before loadConfiguration. allowedWorlds and materialFuelValues only
			// accumulate, so skipping the reset would duplicate or keep old entries.
			this.clearConfiguration();
			
			// Re-reads config.yml from disk, so the getConfig() calls in loadConfiguration see the
			// edited file.
			this.reloadConfig();
			
			this.loadConfiguration();
			
			// Scheduled for the next tick, so the shop reloads after the new subtype lists are in
			// place.
			this.loadShop();
			
			return true;
		}
		
		// Unknown command names return false, which makes Bukkit show the command's usage text.
		return false;
	}
	
	/**
	 * Blocks a player's interaction for the given number of ticks. Calls for a player who is
	 * already blocked are ignored, so the first timer decides when the block ends.
	 */
	public void blockInteract(Player p, long ticks)
	{
		// Zero ticks means no block at all. The player is not added, and no task is scheduled.
		if(ticks == 0)
		{
			return;
		}
		
		if(!this.blockedInteract.contains(p))
		{
			this.blockedInteract.add(p);
			
			// The removal runs as a synchronous task after ticks server ticks. For example, 20
			// ticks is about one second at the normal tick rate.
			Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(this,new Runnable() 
			{
				@Override
				public void run() 
				{								
					// The membership test keeps the removal harmless if the player has already
					// left the list.
					if(blockedInteract.contains(p))
					{
						blockedInteract.remove(p);
					}					
				}
			}, ticks);
		}
	}
	
	
	/**
	 * With an argument, opens the shop for the named player, which requires the
	 * <configName>s.openShopOthers permission. Without an argument, opens it for the sending
	 * player. In both cases the shop must be enabled in shopEnabledMap.
	 */
	private void handleShopCommand(VehicleType vt, CommandSender sender, String[] args)
	{
		if(args.length > 0)
		{
			if(sender.hasPermission(vt.getConfigName() + "s.openShopOthers"))
			{
				Player target = Bukkit.getPlayer(args[0]);
				if(target != null)
				{
					// containsKey is checked before get so that a type with no entry counts as
					// disabled instead of failing when null is unboxed.
					if(this.shopEnabledMap.containsKey(vt) && this.shopEnabledMap.get(vt))
					{
						target.openInventory(this.shopInventoryMap.get(vt));	
						sender.sendMessage(getLang().getValue("command-openShopOthers").replace("<player>", target.getName()));
					}
					else
					{
						// The message key is built from the lowercased config name. A name of X
						// looks up command-xShopDisabled.
						sender.sendMessage(getLang().getValue("command-" + vt.getConfigName().toLowerCase() + "ShopDisabled"));
					}					
				}
				else
				{
					sender.sendMessage(getLang().getValue("command-playerNotFound"));
				}			
			}
			else
			{
				// This reply is a fixed English text, not a value from the language file.
				sender.sendMessage("You don't have permission to use this command.");
			}
		}
		else
		{
			if(sender instanceof Player)
			{
				Player p = (Player) sender;
				
				if(this.shopEnabledMap.containsKey(vt) && this.shopEnabledMap.get(vt))
				{
					p.openInventory(this.shopInventoryMap.get(vt));
				}
				else
				{
					sender.sendMessage(getLang().getValue("command-" + vt.getConfigName().toLowerCase() + "ShopDisabled"));
				}
			}
			else
			{
				sender.sendMessage(getLang().getValue("command-onlyPlayersCanUse"));
			}	
		}
	}
	
	/**
	 * Needs a player name and a subtype name. The target must be online, and the subtype name must
	 * match a configured key exactly.
	 */
	private void handleGiveCommand(VehicleType vt, CommandSender sender, String[] args)
	{
		if(args.length > 1)
		{
			Player player = Bukkit.getPlayer(args[0]);
			if(player != null)
			{
				// Joins the remaining arguments with single spaces so that names containing spaces
				// work. For example, Steve Red Car gives target Steve and subtype "Red Car".
				String str = args[1];
				
				if(args.length > 2)
				{
					for(int i=2;args.length>i;i++)
					{
						str += " " + args[i];
					}
				}
				
				boolean subTypeExists = false;
				
				// getOrDefault with an empty list makes a type with no config section behave as if
				// it had no subtypes, so the command reports that the type was not found.
				for(VehicleSubType st : vehicleSubTypesMap.getOrDefault(vt, new ArrayList<VehicleSubType>()))
				{
					if(st.getName().equals(str))
					{
						subTypeExists = true;
						break;
					}
				}
				
				if(subTypeExists)
				{
					// The type's vehicle manager creates and hands over the item. This method only
					// checks that the name exists before calling it.
					vt.getVehicleManager().giveItem(player, str);
		    		sender.sendMessage(getLang().getValue("command-" + vt.getConfigName().toLowerCase() + "Given").replace("%player%", player.getName()));
				}
				else
				{
					sender.sendMessage(getLang().getValue("command-" + vt.getConfigName().toLowerCase() + "TypeNotFound"));
				}
			}
			else
			{
				sender.sendMessage(getLang().getValue("command-playerNotFound"));
			}
		}
		else
		{
			// Usage keys keep getConfigName() as it is, unlike the lowercased keys used for the
			// other replies.
			sender.sendMessage(getLang().getValue("command-give" + vt.getConfigName() + "Usage"));
		}
	}
	
	/**
	 * Gives the sending player a vehicle item. Every argument together forms the subtype name,
	 * joined with spaces, for example Red Car becomes "Red Car".
	 */
	private void handleGetCommand(VehicleType vt, CommandSender sender, String[] args)
	{
		if(args.length > 0)
		{
			if(sender instanceof Player)
			{
				Player player = (Player) sender;
				
				String str = args[0];
				
				if(args.length > 1)
				{
					for(int i=1;args.length>i;i++)
					{
						str += " " + args[i];
					}
				}
				
				boolean subTypeExists = false;
				// Keeps the matched subtype so that the reply can show its display name instead of
				// the typed key.
				VehicleSubType subT = null;
				
				for(VehicleSubType st : vehicleSubTypesMap.getOrDefault(vt, new ArrayList<VehicleSubType>()))
				{
					if(st.getName().equals(str))
					{
						subTypeExists = true;
						subT = st;
						break;
					}
				}
				
				if(subTypeExists)
				{
					vt.getVehicleManager().giveItem(player, str);
		    		// subT is set whenever subTypeExists is true, so it is non-null here.
		    		sender.sendMessage(getLang().getValue("command-get" + vt.getConfigName()).replace("%type%", subT.getDisplayName()));
				}
				else
				{
		    		sender.sendMessage(getLang().getValue("command-" + vt.getConfigName().toLowerCase() + "TypeNotFound"));				}
			}
			else
			{
				sender.sendMessage(getLang().getValue("command-onlyPlayersCanUse"));
			}
		}
		else
		{
			sender.sendMessage(getLang().getValue("command-get" + vt.getConfigName() + "Usage"));
		}
	}
	
	/**
	 * Sends the header message, then one line for each configured subtype name. A type with no
	 * section prints only the header.
	 */
	private void handleListCommand(VehicleType vt, CommandSender sender)
	{
		sender.sendMessage(getLang().getValue("command-" + vt.getConfigName().toLowerCase() + "Types"));
		for(VehicleSubType bt : vehicleSubTypesMap.getOrDefault(vt, new ArrayList<VehicleSubType>()))
		{
			sender.sendMessage(ChatColor.YELLOW + "- " + ChatColor.GREEN + bt.getName());
		}
	}
	
	public boolean hasInteractBlocked(Player p)
	{
		return this.blockedInteract.contains(p);
	}
	
	/**
	 * Casts the static reference set in onLoad. It returns null if called before onLoad has run.
	 */
	public static VehiclesMain getPlugin()
	{
		return (VehiclesMain) pl;
	}
	
	public Language getLang()
	{
		return lang;
	}
	
	public VehicleInventoryManager getInventoryManager()
	{
		return this.inventoryManager;
	}

	/**
	 * Runs before onEnable. It assigns pl and lang before the reflection check, so a failure in
	 * that check still leaves both of them set. Any exception thrown here is caught and ignored.
	 */
	@Override
	public void onLoad()
	{
		try 
		{
			pl = this;		
			lang = new Language();
				
			// This replaces the initial "_" before onEnable hands packageSeparator to
			// EntityUtils.initReflection. Anything reading packageSeparator after load sees this value.
			packageSeparator = ".";
			
			// Called after packageSeparator has been set to ".", so this check and the later
			// initReflection call in onEnable both see the updated value.
			Reflection.checkServerInternals(this);		
		}
		catch(Exception ex){}
	}
	
	/**
	 * Returns null when the player has no entry in playerVehicles, meaning the player is not
	 * riding anything.
	 */
	public Vehicle getPlayerVehicle(Player p)
	{
		if(playerVehicles.containsKey(p))
		{
			return playerVehicles.get(p);
		}
		return null;
	}
	
	/**
	 * Returns the first subtype of the given type whose name equals name exactly, with case
	 * mattering. It returns null when the type has no list or nothing matches.
	 */
	public VehicleSubType vehicleSubTypeFromString(VehicleType type, String name)
	{
		if(!vehicleSubTypesMap.containsKey(type))
		{
			return null;
		}
		
		for(VehicleSubType subtype : vehicleSubTypesMap.get(type))
		{
			if(subtype.getName().equals(name))
			{
				return subtype;
			}
		}
		
		return null;
	}
}
