// What a post's page (richEditorContainer.html) and a news article's page (newsTpl.html) share:
// text made safe for HTML, the follow button's word, the date, and the content with its pictures,
// whose taps reach the app as app://img?position=N.
function text(value) {
    var span = document.createElement('span');
    span.textContent = value == null ? '' : String(value);
    return span.innerHTML;
}
function renderFocus(status) {
    document.getElementById('focus').textContent = status == 0 ? '关注' : '已关注';
}
function renderTime(ms) {
    var d = new Date(ms);
    function two(n) { return n < 10 ? '0' + n : '' + n; }
    return d.getFullYear() + '-' + two(d.getMonth() + 1) + '-' + two(d.getDate()) + ' ' + two(d.getHours()) + ':' + two(d.getMinutes());
}
function renderContent(html) {
    var content = document.getElementById('content');
    content.innerHTML = html || '';
    var images = content.getElementsByTagName('img');
    for (var i = 0; i < images.length; i++) {
        (function (position) {
            images[position].onclick = function () { location.href = 'app://img?position=' + position; };
        })(i);
    }
}
