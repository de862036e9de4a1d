// Stand-in for Cursed Fate's main menu screen: a container screen whose background blits the menu border.
package cursedfate.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class MainMenuScreen extends AbstractContainerScreen<AbstractContainerMenu> {
	private static final ResourceLocation BORDER = new ResourceLocation("cursedfate:textures/screens/menuborder.png");
	public MainMenuScreen(AbstractContainerMenu menu, Inventory inventory, Component title) {
		super(menu, inventory, title);
	}
	protected void m_7856_() {
		super.m_7856_();
	}
	public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
		super.m_88315_(graphics, mouseX, mouseY, partialTicks);
	}
	protected void m_7286_(GuiGraphics graphics, float partialTicks, int mouseX, int mouseY) {
		graphics.m_280163_(BORDER, this.getGuiLeft(), this.getGuiTop(), 0, 0, 176, 166, 176, 166);
	}
}
