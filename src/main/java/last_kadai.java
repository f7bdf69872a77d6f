/*
 * Runs a 9x9 JavaFX grid chase game in which the player clicks a neighbouring cell to step, then a
 * target moves at random and two enemies wander or close in. The integer grid `map` and the
 * `ImageView` grid `ivs` are shared by every `Position`: each cell's value picks the image drawn
 * there, and the border is filled with 6, which the moves treat as wall. A click goes through the
 * handler's cell id to `Movement.move`, which moves the player, target, first enemy and second
 * enemy in that order. Values 7 on the player or 8 on the target stop any further moves.
 */
import java.util.Random;

import javafx.application.Application;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.stage.Stage;

public class last_kadai extends Application {
	
	// アプリケーション共通のフィールド

	private int counter; // かぞえ
	/**
	 * Indexed as map[row][column], i.e. map[y][x]; 0 is an empty cell and 6 is a wall.
	 */
	private int[][] map;
	private Image[] imgs; // 画像たち
	/**
	 * One view per cell, same [y][x] layout as map; each is the graphic of the matching button.
	 */
	private ImageView[][] ivs;
	private Label msg; // メッセージ

	// 定数の宣言
	private final int height = 9;
	private final int width = 9;

	/**
	 * Steps along grid lines, e.g. (7,7) to (6,5) gives 1 + 2 = 3.
	 */
	int manhattanDist(int x1, int y1, int x2, int y2) { // マンハッタン距離の計算
		return Math.abs(x1 - x2) + Math.abs(y1 - y2);
	}

	/**
	 * A grid piece whose value is both its map code and its image index; the player, enemies and
	 * target all share these move rules.
	 */
	class Position { // 位置関係

		private int x, y, value;

		public Position(int x, int y, int value) {
			this.x = x;
			this.y = y;
			this.value = value;
		}

		public void setpos(int x, int y) {
			this.x = x;
			this.y = y;

		}

		public void setval(int value) {
			this.value = value;
		}

		public int getpos_x() { // ｘ座標を返す
			return this.x;
		}

		public int getpos_y() { // ｙ座標を返す
			return this.y;
		}

		/**
		 * Every call also stamps the value into map at the current cell, so redrawing a piece
		 * marks its cell as taken.
		 */
		public int getval() { // 値をマップに書き込んで返す
			return map[this.y][this.x] = this.value;
		}

		/**
		 * Refuses only a wall cell; otherwise it clears the old cell to 0 in map and image, then
		 * draws at the new cell, where getval also writes the map. The border walls keep a step
		 * from leaving the array.
		 */
		public void mv_u() { // 上に動く

			if (map[this.getpos_y() - 1][this.getpos_x()] != 6) {
				map[this.getpos_y()][this.getpos_x()] = 0;
				ivs[this.getpos_y()][this.getpos_x()].setImage(imgs[0]);
				this.setpos(this.getpos_x(), this.getpos_y() - 1);
				ivs[this.getpos_y()][this.getpos_x()].setImage(imgs[this.getval()]);
			} else {
				ivs[this.getpos_y()][this.getpos_x()].setImage(imgs[this.getval()]);
			}
		}

		public void mv_r() { // 右に動く
			if (map[this.getpos_y()][this.getpos_x() + 1] != 6) {
				map[this.getpos_y()][this.getpos_x()] = 0;
				ivs[this.getpos_y()][this.getpos_x()].setImage(imgs[0]);
				this.setpos(this.getpos_x() + 1, this.getpos_y());
				ivs[this.getpos_y()][this.getpos_x()].setImage(imgs[this.getval()]);
			} else {
				ivs[this.getpos_y()][this.getpos_x()].setImage(imgs[this.getval()]);
			}
		}

		public void mv_d() { // 下に動く
			if (map[this.getpos_y() + 1][this.getpos_x()] != 6) {
				map[this.getpos_y()][this.getpos_x()] = 0;
				ivs[this.getpos_y()][this.getpos_x()].setImage(imgs[0]);
				this.setpos(this.getpos_x(), this.getpos_y() + 1);
				ivs[this.getpos_y()][this.getpos_x()].setImage(imgs[this.getval()]);
			} else {
				ivs[this.getpos_y()][this.getpos_x()].setImage(imgs[this.getval()]);

			}
		}

		public void mv_l() { // 左に動く

			if (map[this.getpos_y()][this.getpos_x() - 1] != 6) {
				map[this.getpos_y()][this.getpos_x()] = 0;
				ivs[this.getpos_y()][this.getpos_x()].setImage(imgs[0]);
				this.setpos(this.getpos_x() - 1, this.getpos_y());
				ivs[this.getpos_y()][this.getpos_x()].setImage(imgs[this.getval()]);
			} else {
				ivs[this.getpos_y()][this.getpos_x()].setImage(imgs[this.getval()]);
			}
		}

		/**
		 * Clears the old cell, moves, then picks the player's image by distance, checking the
		 * target first, then the first enemy, then the second.
		 */
		public void pl_move(int nx, int ny) {  // プレイヤーの移動と表示画像の決定
			map[this.getpos_y()][this.getpos_x()] = 0;
			ivs[this.getpos_y()][this.getpos_x()].setImage(imgs[0]);
			this.setpos(nx, ny);
//			プレイヤーキャラと標的の距離が0なら

			if (manhattanDist(getpos_x(), getpos_y(), tar.getpos_x(), tar.getpos_y()) == 0) {

				tar.setval(8);
//			標的が近くにいるとき

			} else if (manhattanDist(getpos_x(), getpos_y(), tar.getpos_x(), tar.getpos_y()) < 3) {

				this.setval(4);
//			敵キャラ1に近いとき

			} else if (manhattanDist(getpos_x(), getpos_y(), ene1.getpos_x(), ene1.getpos_y()) < 3) {

				this.setval(9);

			} else if (manhattanDist(getpos_x(), getpos_y(), ene1.getpos_x(), ene1.getpos_y()) >= 2
					&& manhattanDist(getpos_x(), getpos_y(), ene1.getpos_x(), ene1.getpos_y()) < 4) {

				this.setval(5);
//			敵キャラ2に近いとき

			} else if (manhattanDist(getpos_x(), getpos_y(), ene2.getpos_x(), ene2.getpos_y()) < 3) {

				this.setval(9);

			} else if (manhattanDist(getpos_x(), getpos_y(), ene2.getpos_x(), ene2.getpos_y()) >= 2
					&& manhattanDist(getpos_x(), getpos_y(), ene2.getpos_x(), ene2.getpos_y()) < 4) {

				this.setval(5);

			} else {
				this.setval(2);
			}
			ivs[this.getpos_y()][this.getpos_x()].setImage(imgs[this.getval()]);
			return;
		}

		/**
		 * r is taken before moving, using the player's new position, since the player moves first
		 * in each turn.
		 */
		public void ene_move() { // 敵キャラの移動
			int r = manhattanDist(pl.getpos_x(), pl.getpos_y(), this.getpos_x(), this.getpos_y()); // プレイヤーとの距離
			if (r > 3) { // 遠いのでランダムに移動
				Random random = new Random(); // ランダム生成インスタンス
				int i = random.nextInt(4); // ランダムに選択
				switch (i) {
				case 0: // 上に動く
					mv_u();
					break;
				case 1: // 右に動く
					mv_r();
					break;
				case 2: // 下に動く
					mv_d();
					break;
				case 3: // 左に動く
					mv_l();
					break;
				}
				ivs[this.getpos_y()][this.getpos_x()].setImage(imgs[this.getval()]);
				return;
			} else {

				// Tries up, right, down, left in that order and takes the first step that shortens
				// the distance and is not a wall; if none does, it stays put.
				if (manhattanDist(pl.getpos_x(), pl.getpos_y(), this.getpos_x(), this.getpos_y() - 1) < r
						&& map[this.getpos_y() - 1][this.getpos_x()] != 6) { // 近づけて壁がない
					mv_u();
				} else if (manhattanDist(pl.getpos_x(), pl.getpos_y(), this.getpos_x() + 1, this.getpos_y()) < r
						&& map[this.getpos_y()][this.getpos_x() + 1] != 6) { // 近づけて壁がない
					mv_r();
				} else if (manhattanDist(pl.getpos_x(), pl.getpos_y(), this.getpos_x(), this.getpos_y() + 1) < r
						&& map[this.getpos_y() + 1][this.getpos_x()] != 6) {
					mv_d();
				} else if (manhattanDist(pl.getpos_x(), pl.getpos_y(), this.getpos_x() - 1, this.getpos_y()) < r
						&& map[this.getpos_y()][this.getpos_x() - 1] != 6) { // 近づけて壁がない
					mv_l();
				}
				// Uses the distance from before this step, so an enemy one cell away marks both
				// itself and the player 7, which makes the next click show the failure message.
				if (r <= 1) { // 1ます以内だとアウト
					pl.setval(7);
					this.setval(7);
					ivs[this.getpos_y()][this.getpos_x()].setImage(imgs[this.getval()]);

				}
			}
		}

		/**
		 * Stays and shows 8 when the player is on its cell; otherwise it steps in a random
		 * direction, and a wall in that direction leaves it in place.
		 */
		public void tar_move() { // 標的の動き
			Random random = new Random();
			int r = manhattanDist(pl.getpos_x(), pl.getpos_y(), this.getpos_x(), this.getpos_y());
			int i = random.nextInt(4);
			if (r == 0) {
				this.setval(8);
				ivs[this.getpos_y()][this.getpos_x()].setImage(imgs[this.getval()]);
				return;
			} else {
				switch (i) {
				case 0: // 上に動く
					mv_u();
					break;
				case 1: // 右に動く
					mv_r();
					break;
				case 2: // 下に動く
					mv_d();
					break;
				case 3: // 左に動く
					mv_l();

				}
			}
			ivs[this.getpos_y()][this.getpos_x()].setImage(imgs[this.getval()]);
			return;
		}
	}

	/**
	 * Arguments are (x, y, value); the player starts at column 7, row 7 with image 2.
	 */
	Position pl = new Position(7, 7, 2);
	Position ene1 = new Position(2, 7, 3);
	Position ene2 = new Position(6, 2, 3);
	Position tar = new Position(1, 1, 1);

	// アプリケーションの初期化と画面の構築
	public void start(Stage stage) throws Exception {

		// mapの作成
		map = new int[height][width];
		int i, j;
		for (i = 0; i < map.length; i++) {
			map[i][0] = 6;
			map[i][width - 1] = 6;
		}
		// Starts at 1 and stops before the last column because the first loop already filled the
		// corners.
		for (j = 1; j < map[0].length - 1; j++) {
			map[0][j] = 6;
			map[height - 1][j] = 6;
		}
		counter = 0;

		// ＪａｖａＦＸで画像を使うときのお作法
		imgs = new Image[12];
		for (i = 0; i < imgs.length; i++) {
			// Loads images "0.png" through "11.png", so every value written to map must lie in
			// 0..11.
			imgs[i] = new Image(i + ".png");
		}

		// 画像を表示するために必要な作業
		ivs = new ImageView[height][width];
		for (i = 0; i < ivs.length; i++) {
			for (j = 0; j < ivs[i].length; j++) {
				// Draws each cell from its map value, so only 0 and 6 appear at this point.
				ivs[i][j] = new ImageView(imgs[map[i][j]]);
				ivs[i][j].setPreserveRatio(true);
				ivs[i][j].setFitWidth(50.0);
			}
		}

		// プレイヤー操作キャラの座標設定
		pl.getval();
		ivs[pl.getpos_y()][pl.getpos_x()].setImage(imgs[pl.getval()]);
		// 敵キャラの座標設定
		ene1.getval();
		ene2.getval();
		// 標的の座標設定
		tar.getval();
		ivs[tar.getpos_y()][tar.getpos_x()].setImage(imgs[tar.getval()]);
		// ここからはGUIの設定
		// ラベルの設定
		int fontSize = 20;
		Font font = new Font("HGPSoeiPresenceEB", fontSize);
		Label title = new Label("バシリスクを捕まえよう");

		title.setTextFill(Color.BLACK);
		title.setFont(font);
		ImageView titleIv = new ImageView("butuyoku.png");
		titleIv.setPreserveRatio(true);
		titleIv.setFitWidth(30.0);
		title.setGraphic(titleIv);

		msg = new Label("_");
		msg.setPrefHeight(40.0);
		msg.setTextFill(Color.BLUE);
		msg.setFont(font);

		// ボタンの作成とイベント処理
		Button[][] buttons = new Button[height][width];
		for (i = 0; i < buttons.length; i++) {
			for (j = 0; j < buttons[i].length; j++) {
				buttons[i][j] = new Button();
				buttons[i][j].setGraphic(ivs[i][j]);
				// Id is row*10+column, which decodes uniquely because columns stay below 10: row
				// 3, column 7 gives "37".
				buttons[i][j].setId((i * 10 + j) + "");
			}
		}

		// One shared handler serves all 81 buttons and finds the cell from the clicked button's
		// id.
		MyEventHandler myEventHandler = new MyEventHandler();
		for (i = 0; i < buttons.length; i++) {
			for (j = 0; j < buttons[i].length; j++) {
				buttons[i][j].addEventHandler(ActionEvent.ANY, myEventHandler);
			}
		}

		// レイアウトの決定と部品の配置
		GridPane gridPane = new GridPane();

		for (i = 0; i < buttons.length; i++) {
			for (j = 0; j < buttons[i].length; j++) {
				// GridPane.add takes column before row, so j is the column.
				gridPane.add(buttons[i][j], j, i);
			}
		}

		gridPane.setBackground(null);
		VBox vbox = new VBox();

		// VBoxの子供達をgetChildren()したObservableListで取得してaddメソッドで子供を追加
		ObservableList<Node> children = vbox.getChildren();
		children.add(title);
		children.add(gridPane);
		children.add(msg);

		vbox.setBackground(null);
		vbox.setSpacing(5.0);
		vbox.setPadding(new Insets(5.0));

		// シーンの作成
		Scene scene = new Scene(vbox);
		// Shows through because the grid and box backgrounds are set to null.
		scene.setFill(Color.SADDLEBROWN); // 背景色を茶色に

		// ステージにシーンを設定して、アプリケーション開始
		stage.setScene(scene);
		stage.setTitle("バシリスク捕獲ゲーム");
		stage.setResizable(false);
		stage.sizeToScene();
		stage.show();
	}

	// ボタンイベント処理専用のクラス
	private class MyEventHandler implements EventHandler<ActionEvent> {
		// ボタンが押されると呼び出されるメソッド
		public void handle(ActionEvent acte) {
			Button target = (Button) acte.getTarget();// イベントの発生オブジェクトを取得
			String id = target.getId();// ID取得 (行*10+列)
			// E.g. "37" gives row 3 and column 7, passed to Movement as (x = column, y = row).
			int idNum = Integer.parseInt(id);
			int row = idNum / 10;
			int col = idNum - row * 10;
			Movement movement = new Movement(col, row); // player Position for next move
			movement.move(); // 移動
		}
	}

	public class Movement {
		private final int bx, by;

		public Movement(int x, int y) {
			this.bx = x;
			this.by = y;
		}

		/**
		 * Checks the end states before anything moves, so after a loss or a capture every click
		 * only redisplays the result.
		 */
		public void move() {
			if (pl.getval() == 7) {
				ImageView i = new ImageView(imgs[10]);
				i.setPreserveRatio(true);
				i.setFitWidth(30.0);
				msg.setGraphic(i);
				msg.setText("残念　失敗！");
				return;
			}
			if (tar.getval() == 8) {
				ImageView i = new ImageView(imgs[11]);
				i.setPreserveRatio(true);
				i.setFitWidth(30.0);
				msg.setGraphic(i);
				msg.setText("捕まえた！！" + counter + "回の移動で成功！");
				return;
			}
			if (map[bx][by] == 6) {
				msg.setGraphic(null);
				msg.setText("そこには行けないよ！");
			} else if (manhattanDist(pl.getpos_x(), pl.getpos_y(), bx, by) == 1 && map[bx][by] != 6) {
				// The counter counts only accepted moves, and the success message reports it.
				counter++;
				pl.pl_move(bx, by); // player Position for next move
				tar.tar_move();
				ene1.ene_move();
				ene2.ene_move();
				msg.setGraphic(null);
				// The first accepted move adds a warning to flee the ninja.
				if (counter == 1) {
					msg.setText(counter + "回目の移動！忍者から逃げろ！");
				} else {
					msg.setText(counter + "回目の移動！");
				}
			} else {
				msg.setGraphic(null);
				msg.setText("そこには行けないよ！");
			}
		}
	}

	/**
	 * launch creates the application instance and calls start on the JavaFX thread.
	 */
	public static void main(String[] args) {
		launch(args);
	}
}
