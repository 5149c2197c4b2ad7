package com.pixelcite.turnbattle;

import java.util.List;

import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

/** Stand-in for the battle mod's battle screen: its enemies and its own plain background. */
public final class BattleScreen extends class_437 {
    private String entityTypeKey;
    private float entityMaxHp;
    private List<EnemyInfo> extraEnemies;

    public BattleScreen(String entityTypeKey, float entityMaxHp, List<EnemyInfo> extraEnemies) {
        this.entityTypeKey = entityTypeKey;
        this.entityMaxHp = entityMaxHp;
        this.extraEnemies = extraEnemies;
    }

    public record EnemyInfo(String typeKey, float maxHp) {
    }

    @Override
    public void method_25426() {
    }

    @Override
    public void method_25432() {
    }

    public void renderBattleBg(class_332 g) {
        g.method_25294(0, 0, class_310.method_1551().method_22683().method_4486(), class_310.method_1551().method_22683().method_4502(), 0xFF1E2A3A);
    }
}
