// Called by the app: javascript:setContent("...") with one string (HTML or plain text).
function setContent(content) {
    document.getElementById("content").innerHTML = content == null ? "" : content;
}
