// Stand-in for Cursed Fate's /cursedfate commands: Datapack (read/set a player variable) and Addon (the add-on hooks).
package cursedfate.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import cursedfate.network.CursedfateModVariables;
import java.util.function.Consumer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class CursedfateCommands {
	@SubscribeEvent
	public static void onRegister(RegisterCommandsEvent event) {
		register(event.getDispatcher());
	}
	public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
		LiteralArgumentBuilder<CommandSourceStack> addon = Commands.m_82127_("Addon");
		addon.then(Commands.m_82127_("SetTechnique").then(Commands.m_82129_("targets", EntityArgument.m_91460_()).then(Commands.m_82129_("name", StringArgumentType.greedyString())
				.executes(c -> each(c, "targets", v -> v.Technique = StringArgumentType.getString(c, "name"))))));
		for (int i = 1; i <= 6; i++) {
			String n = String.valueOf(i);
			addon.then(Commands.m_82127_("SetAbility" + n).then(Commands.m_82129_("targets", EntityArgument.m_91460_()).then(Commands.m_82129_("id", DoubleArgumentType.doubleArg())
					.executes(c -> setAbility(c, n, ""))
					.then(Commands.m_82129_("name", StringArgumentType.greedyString()).executes(c -> setAbility(c, n, StringArgumentType.getString(c, "name")))))));
		}
		addon.then(Commands.m_82127_("AddCursedEnergy").then(Commands.m_82129_("targets", EntityArgument.m_91460_()).then(Commands.m_82129_("amount", DoubleArgumentType.doubleArg())
				.executes(c -> each(c, "targets", v -> v.CursedEnegry += DoubleArgumentType.getDouble(c, "amount"))))));
		addon.then(Commands.m_82127_("SetCursedEnergyColour").then(Commands.m_82129_("targets", EntityArgument.m_91460_()).then(Commands.m_82129_("colour", StringArgumentType.word())
				.executes(c -> each(c, "targets", v -> v.CursedEnergyColour = StringArgumentType.getString(c, "colour"))))));
		addon.then(Commands.m_82127_("InnateMenuControl").then(Commands.m_82129_("targets", EntityArgument.m_91460_())
				.executes(c -> each(c, "targets", v -> {
					v.InnateMenuOpened = false;
					v.Menu = "Innate";
				}))));
		addon.then(Commands.m_82127_("SetTechniqueReroll").then(Commands.m_82129_("value", BoolArgumentType.bool()).then(Commands.m_82129_("targets", EntityArgument.m_91460_())
				.executes(c -> each(c, "targets", v -> v.RerollCustomCT = BoolArgumentType.getBool(c, "value"))))));
		addon.then(Commands.m_82127_("SetCooldown").then(Commands.m_82129_("seconds", DoubleArgumentType.doubleArg()).executes(CursedfateCommands::setCooldown)));
		dispatcher.register(Commands.m_82127_("cursedfate").requires(s -> s.m_6761_(2)).then(addon)
				.then(Commands.m_82127_("Datapack")
						.then(Commands.m_82127_("ReturnAndPrint").then(Commands.m_82129_("targets", EntityArgument.m_91460_()).then(Commands.m_82129_("Variable", StringArgumentType.word())
								.executes(CursedfateCommands::returnAndPrint))))
						.then(Commands.m_82127_("SetVariable").then(Commands.m_82129_("targets", EntityArgument.m_91460_()).then(Commands.m_82129_("Variable", StringArgumentType.word())
								.then(Commands.m_82129_("value", StringArgumentType.greedyString())
										.executes(c -> each(c, "targets", v -> v.set(StringArgumentType.getString(c, "Variable"), StringArgumentType.getString(c, "value"))))))))));
	}
	private static int each(CommandContext<CommandSourceStack> c, String arg, Consumer<CursedfateModVariables.PlayerVariables> change) throws CommandSyntaxException {
		int n = 0;
		for (Entity e : EntityArgument.m_91461_(c, arg)) {
			CursedfateModVariables.PlayerVariables v = e.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
			if (v == null)
				continue;
			change.accept(v);
			v.syncPlayerVariables(e);
			n++;
		}
		return n;
	}
	private static int setAbility(CommandContext<CommandSourceStack> c, String slot, String name) throws CommandSyntaxException {
		double id = DoubleArgumentType.getDouble(c, "id");
		return each(c, "targets", v -> {
			v.set("AbilityNum" + slot, String.valueOf(id));
			v.set("AbilityMenuDescribsion" + slot, name.trim());
		});
	}
	private static int setCooldown(CommandContext<CommandSourceStack> c) {
		Entity e = c.getSource().m_81373_();
		CursedfateModVariables.PlayerVariables v = e == null ? null : e.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
		if (v == null || CursedfateModVariables.MapVariables.get(e.m_9236_()).NoCooldown)
			return 0;
		for (int i = 1; i <= 22; i++)
			if (v.AbilityToCast != 0 && v.AbilityToCast == (double) v.get("AbilityNum" + i))
				v.set("abilitycooldown" + i, String.valueOf(DoubleArgumentType.getDouble(c, "seconds")));
		v.syncPlayerVariables(e);
		return 1;
	}
	private static int returnAndPrint(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
		String name = StringArgumentType.getString(c, "Variable");
		int n = 0;
		for (Entity e : EntityArgument.m_91461_(c, "targets")) {
			Object value = e.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).map(v -> v.get(name)).orElse(null);
			if (value == null)
				continue;
			String text = "".equals(value) ? "\"\"" : String.valueOf(value);
			c.getSource().m_288197_(() -> Component.m_237113_(text), false);
			n++;
		}
		return n;
	}
}
