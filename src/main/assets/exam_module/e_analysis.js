// KIND (全部 or 错题, set by the page): the questions come one at a time from the app's "Demo" bridge (a PracticeResolveBean as JSON),
// with the key (the option whose status is "1"), the user's answer and the explanation.
var current = 1; // 1-based number of the question shown

function show(q, number) {
	current = number;
	document.getElementById("title").innerHTML = q.chapterTitle + "（" + KIND + " 第" + number + "/" + Demo.totalNum() + "题）";
	document.getElementById("content").innerHTML = q.quesContent;
	var box = document.getElementById("options");
	box.innerHTML = "";
	var options = q.mExerciseContentlist || [];
	for (var i = 0; i < options.length; i++) {
		var option = document.createElement("div");
		option.className = options[i].status == "1" ? "option right" : "option";
		option.innerHTML = options[i].id + ". " + options[i].opt;
		box.appendChild(option);
	}
	document.getElementById("answer").innerHTML = "你的答案：" + (q.userQuesAnswer ? q.userQuesAnswer : "未作答")
		+ "　正确答案：" + q.quesAnswer + "　" + (q.isRight == "1" ? "正确" : "错误")
		+ "<br>解析：" + q.quesComment;
}

function go(number) {
	if (number < 1 || number > Demo.totalNum()) {
		return;
	}
	show(JSON.parse(Demo.questionJson(number)), number);
}

// Called by the app to show the question picked on the answer card (index is 0-based).
function qRedirect(q, index) {
	if (q) {
		show(q, index + 1);
	}
}

window.onload = function () {
	if (Demo.totalNum() == 0) {
		document.getElementById("content").innerHTML = EMPTY;
		return;
	}
	go(1);
};
