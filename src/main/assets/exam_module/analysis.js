// The analysed questions come one entry at a time from the app's "Demo" bridge (numbered from 1).
var current = 1;

function drawOne(q, box) {
	var body = document.createElement("div");
	body.innerHTML = (q.sort ? q.sort + ". " : "") + q.q_body;
	box.appendChild(body);
	var right = q.q_answer || "";
	var mine = q.sub_answer || "";
	if (q.q_type == 1) {
		for (var i = 1; i <= 4; i++) {
			var text = q["options_" + i];
			if (!text) {
				continue;
			}
			var letter = String.fromCharCode(64 + i);
			var option = document.createElement("div");
			option.className = right.indexOf(letter) >= 0 ? "option right" : mine.indexOf(letter) >= 0 ? "option mine" : "option";
			option.innerHTML = letter + ". " + text;
			box.appendChild(option);
		}
	}
	if (!q.qList) {
		var answer = document.createElement("div");
		answer.className = "answer";
		answer.innerHTML = "我的答案：" + mine + "<br>正确答案：" + right
			+ (q.user_score !== undefined && q.user_score !== "" ? "<br>得分：" + q.user_score + "/" + q.total_score : "")
			+ (q.q_analysis ? "<br>解析：" + q.q_analysis : "")
			+ (q.knowledge_name ? "<br>知识点：" + q.knowledge_name : "");
		box.appendChild(answer);
	}
}

function show(q, number, sub) {
	current = number;
	document.getElementById("group").innerHTML = q.group_name + "（第" + q.index + "/" + Demo.questionCount() + "题）";
	var box = document.getElementById("question");
	box.innerHTML = "";
	drawOne(q, box);
	var shown = q;
	if (q.qList) {
		for (var i = 0; i < q.qList.length; i++) {
			drawOne(q.qList[i], box);
		}
		shown = q.qList[sub > 0 ? sub : 0];
	}
	Demo.showVideoBtn(String(shown.q_id), shown.q_vedio_url || "");
}

function go(number) {
	if (number < 1 || number > Demo.totalNum()) {
		return;
	}
	show(JSON.parse(Demo.questionJson(number)), number, 0);
}

// Called by the app to show a question picked on the answer card (index is 0-based, sort the sub-question).
function qRedirect(q, index, sort) {
	if (q) {
		show(JSON.parse(Demo.questionJson(index + 1)), index + 1, sort);
	}
}

window.onload = function () {
	go(1);
	Demo.isRedirect();
};
