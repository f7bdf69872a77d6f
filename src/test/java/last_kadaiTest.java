/*
 * Drives the game through its real JavaFX window. The FX toolkit is started once, and each test
 * builds a fresh game on a new Stage, clicks grid buttons, and reads the pictures and message
 * label back. Every UI action goes through fx, which queues the work on the FX thread and blocks
 * until it finishes, so assertions see settled state. The helpers find nodes by their index in the
 * root VBox: child 0 is the title, child 1 the 9x9 grid and child 2 the message label.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// ゲームを本物の画面で動かして確かめるテスト
class last_kadaiTest {

	private last_kadai game;
	private VBox root;

	@BeforeAll
	static void startFx() {
		// Platform.startup may be called only once per JVM, so it sits in @BeforeAll; the empty
		// runnable only brings the toolkit up.
		Platform.startup(() -> {
		});
	}

	@BeforeEach
	void startGame() throws Exception {
		game = new last_kadai();
		fx(() -> {
			Stage stage = new Stage();
			try {
				game.start(stage);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			// The root is kept so that the helpers can reach the grid and labels after start
			// returns.
			root = (VBox) stage.getScene().getRoot();
		});
	}

	// FXスレッドで実行して終わるまで待つ
	private static void fx(Runnable r) throws Exception {
		FutureTask<Void> task = new FutureTask<>(r, null);
		Platform.runLater(task);
		// get rethrows a failure inside r wrapped in ExecutionException, and fails after 10
		// seconds, so a crashing or hung FX action fails the test instead of being lost on the FX
		// thread.
		task.get(10, TimeUnit.SECONDS);
	}

	private Button button(int x, int y) {
		for (Node n : ((GridPane) root.getChildren().get(1)).getChildren()) {
			// Button ids encode the cell as y*10+x; for example, cell (6,7) has id "76".
			if (n.getId().equals((y * 10 + x) + "")) {
				return (Button) n;
			}
		}
		throw new AssertionError("no button " + x + "," + y);
	}

	// ボタンの画像の番号
	private String pic(int x, int y) {
		String url = ((ImageView) button(x, y).getGraphic()).getImage().getUrl();
		// Keeps only the file name without its folder and the .png suffix, so ".../2.png" gives
		// "2".
		return url.substring(url.lastIndexOf('/') + 1, url.length() - ".png".length());
	}

	private void click(int x, int y) throws Exception {
		// fire runs the button's action as a real click would, and it runs on the FX thread.
		fx(() -> button(x, y).fire());
	}

	private String msg() {
		return ((Label) root.getChildren().get(2)).getText();
	}

	private void place(last_kadai.Position p, int x, int y) {
		// Sets the piece directly, without moves, to build a scene for the test.
		p.setpos(x, y);
		p.getval();
	}

	@Test
	void startShowsBoard() {
		// 9 by 9 gives 81 cells.
		assertEquals(81, ((GridPane) root.getChildren().get(1)).getChildren().size());
		for (int y = 0; y < 9; y++) {
			for (int x = 0; x < 9; x++) {
				if (x == 0 || y == 0 || x == 8 || y == 8) {
					assertEquals("6", pic(x, y), x + "," + y);
				}
			}
		}
		assertEquals("2", pic(7, 7));
		assertEquals("1", pic(1, 1));
		assertEquals("バシリスクを捕まえよう", ((Label) root.getChildren().get(0)).getText());
		assertEquals("_", msg());
	}

	@Test
	void stepMovesPlayerAndCounts() throws Exception {
		// The player starts at (7,7), so (6,7) is one step to the left.
		click(6, 7);
		assertEquals(6, game.pl.getpos_x());
		assertEquals("2", pic(6, 7));
		assertEquals("0", pic(7, 7));
		assertEquals("1回目の移動！忍者から逃げろ！", msg());
		click(5, 7);
		assertEquals("2回目の移動！", msg());
	}

	@Test
	void refusedStepKeepsPlayerAndCount() throws Exception {
		click(8, 7); // 壁
		assertEquals("そこには行けないよ！", msg());
		// (5,5) is two cells away from (7,7) on both axes, so the step is refused and the count
		// stays at zero.
		click(5, 5); // となりでない
		assertEquals("そこには行けないよ！", msg());
		assertEquals(7, game.pl.getpos_x());
		assertEquals(7, game.pl.getpos_y());
		click(7, 6);
		assertEquals("1回目の移動！忍者から逃げろ！", msg());
	}

	@Test
	void steppingOntoBasiliskWins() throws Exception {
		place(game.tar, 6, 7);
		click(6, 7);
		assertEquals("8", pic(6, 7));
		click(5, 7);
		assertEquals("捕まえた！！1回の移動で成功！", msg());
	}

	@Test
	void ninjaNextToPlayerLoses() throws Exception {
		place(game.ene1, 5, 7);
		click(6, 7);
		assertEquals("7", pic(6, 7));
		click(5, 7);
		assertEquals("残念　失敗！", msg());
	}

	@Test
	void playerPictureHintsAndNinjasChase() throws Exception {
		place(game.tar, 4, 7); // バシリスクが2ます
		click(6, 7);
		assertEquals("4", pic(6, 7));

		// startGame resets to a fresh game and stage within the same test, so each case starts
		// from the initial board.
		startGame();
		place(game.ene1, 4, 7); // 忍者が2ます
		click(6, 7);
		assertEquals("9", pic(6, 7));
		assertEquals(5, game.ene1.getpos_x()); // 近づいてくる

		startGame();
		place(game.ene2, 6, 4); // 忍者が3ます
		click(6, 7);
		assertEquals("5", pic(6, 7));
		assertEquals(5, game.ene2.getpos_y()); // 近づいてくる
	}

	@Test
	void wallStopsAStep() throws Exception {
		place(game.ene1, 7, 1); // 右上のすみ
		fx(() -> {
			// From (7,1), both moves would enter the border, so the position must stay unchanged.
			game.ene1.mv_u();
			game.ene1.mv_r();
		});
		assertEquals(7, game.ene1.getpos_x());
		assertEquals(1, game.ene1.getpos_y());
		fx(() -> game.ene1.mv_d());
		assertEquals(2, game.ene1.getpos_y());
	}
}
